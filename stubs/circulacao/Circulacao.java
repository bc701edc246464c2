// Stand-in do programa de circulacao: so mostra uma janela dizendo que foi iniciado.
import javax.swing.JFrame;
import javax.swing.JLabel;

public class Circulacao {

	public static void main(String[] args) {
		JFrame janela = new JFrame("Programa de circula\u00e7\u00e3o (stand-in)");
		janela.add(new JLabel("Stand-in do programa de circula\u00e7\u00e3o iniciado pelo NorveRix"));
		janela.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		janela.pack();
		janela.setLocationRelativeTo(null);
		janela.setVisible(true);
	}
}
