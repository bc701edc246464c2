/*
 * Displays a download progress window whose bar shows a percentage of a total size fixed at
 * construction. The constructor builds the layout, scales the bar to 0–100 and shows the window at
 * once. Callers then pass the size of each received chunk to atualizaProgresso, which adds it to a
 * running total and converts that total to a percentage. When the total is unknown (zero or
 * negative), the bar stays indeterminate.
 */
package norverix;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

public class JanelaProgresso extends JFrame {
	private int tamanho;
	/**
	 * Running sum of all values passed to atualizaProgresso. It starts at 0 and is never reset.
	 */
	private int atual;
	
	/**
	 * Creates new form JanelaProgresso
	 */
	public JanelaProgresso(int tamanho) {
		this.tamanho = tamanho;
		initComponents();
		
		// The bar is scaled to a percentage rather than to bytes, so it stays within int range.
		barraProgresso.setMaximum(100);
		barraProgresso.setValue(0);
		// A content length of -1, the value returned when no length is known, gives an animated
		// bar with no percentage.
		barraProgresso.setIndeterminate(tamanho <= 0);
		
		setLocationRelativeTo(null);
		// Creating the object is enough to display it, so the caller must hide and dispose it.
		setVisible(true);
	}
	
	/**
	 * Atualiza o Progress Bar para a porcentaagem atual
	 * @param valor Valor a ser agragado ao tamanho atual
	 */
	public void atualizaProgresso(int valor) {
		atual += valor;
		// This guard avoids division by zero when the size is unknown.
		if(tamanho > 0) {
			// The multiplication is done in long so large totals don't overflow: 30,000,000 of
			// 50,000,000 bytes gives 3,000,000,000 / 50,000,000 = 60.
			barraProgresso.setValue((int) (((long) atual * 100)/ tamanho));
		}
	}
	
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		barraProgresso = new javax.swing.JProgressBar();
		jLabel1 = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();

		// Closing this window ends the whole JVM, not just the window.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle("Sigaa - Biblioteca: Atualiza\u00e7\u00e3o");

		barraProgresso.setStringPainted(true);

		jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabel1.setText("<html><h3>Atualizando o Sistema ...</h3></html>");

		jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabel2.setText("Por favor, aguarde enquanto o sistema atualiza seus arquivos.");

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(jLabel2, javax.swing.GroupLayout.DEFAULT_SIZE, 449, Short.MAX_VALUE)
					.addComponent(jLabel1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 449, Short.MAX_VALUE)
					.addComponent(barraProgresso, javax.swing.GroupLayout.DEFAULT_SIZE, 449, Short.MAX_VALUE))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jLabel1)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jLabel2)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(barraProgresso, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		// The window is packed here so it has a size before the constructor centers it.
		pack();
	}// </editor-fold>

	
	

	/**
	 * @return the barraProgresso
	 */
	public JProgressBar getBarraProgresso() {
		return barraProgresso;
	}

	/**
	 * @param barraProgresso the barraProgresso to set
	 */
	public void setBarraProgresso(JProgressBar barraProgresso) {
		this.barraProgresso = barraProgresso;
	}





	// Variables declaration - do not modify
	private javax.swing.JProgressBar barraProgresso;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	// End of variables declaration

	

}
