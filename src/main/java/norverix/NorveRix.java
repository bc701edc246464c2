package norverix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Programa que vai atualizar a versão do Jar da aplicação de circulação e executar.
 * Usa um arquivo versao para controlar as versoes e quando deve baixar o jar.
 * Faz o download do arquivo de configuração, le a versao atual e o link para baixar novo jar.
 * Identifica se ocorreu atualização, baixa novo jar e executa o jar.
 */
public class NorveRix {

	public NorveRix() {
		
		System.out.println("[LOG] Iniciando a verificacao de atualizacao da versao da aplicacao de circulacao ");
		
		Properties properties = System.getProperties();
		
		try {
			//Leitura do arquivo de configuração que contem a URL do arquivo de configuração
			properties.load(ClassLoader.getSystemResourceAsStream("norverix/norveRix.properties"));
			
			
			String URL_CONFIGURACOES = properties.getProperty("url_configuracoes");
			
			//Fazendo a leitura do arquivo de configuração no servidor
			URL urlLinkVersao = new URL(URL_CONFIGURACOES);
			InputStreamReader inputArquivoConfiguracao = new InputStreamReader(urlLinkVersao.openConnection().getInputStream());
			
			//carrega de um InputStream o arquivo Properties
			Properties propertiesConfiguracao = new Properties();
			propertiesConfiguracao.load(inputArquivoConfiguracao);
			
			inputArquivoConfiguracao.close();
			
			String versaoAtual = propertiesConfiguracao.getProperty("versao_programa");
			String enderecoJar = propertiesConfiguracao.getProperty("endereco_jar");
			
			String nomeArquivoJar = extraiNomeArquivoModuloCirculacao(enderecoJar);
			
			//Verifica se se houve atualizacao, se existe o arquivo 
			boolean houveAtualizacaoDeVersao = houveAtualizacaoDeVersao(versaoAtual, nomeArquivoJar);
			
			boolean atualizouVersao = false;
			if(houveAtualizacaoDeVersao) {
				atualizouVersao = atualizaVersaoJarBiblioteca(enderecoJar, versaoAtual);
			}
			
			if(houveAtualizacaoDeVersao && !atualizouVersao) {
				System.out.println("[ERRO] tentando executar aplicacao sem atualizar para a ultima versao");
			}
			
			executaJarBiblioteca(enderecoJar);
			
		} catch (final NullPointerException nex) {
			nex.printStackTrace();
			
			JOptionPane.showMessageDialog(null, "N\u00e3o foi poss\u00edvel criar uma conex\u00e3o com o servidor de atualiza\u00e7\u00e3o. " +
					"Verifique sua conex\u00e3o com a internet. Caso o problema persista, contate o suporte.", 
					"Problema de conex\u00e3o", JOptionPane.ERROR_MESSAGE);
		} catch (final IOException ioex) {
			ioex.printStackTrace();
			JOptionPane.showMessageDialog(null, "N\u00e3o foi poss\u00edvel criar uma conex\u00e3o com o servidor de atualiza\u00e7\u00e3o. " +
					"Verifique sua conex\u00e3o com a internet. Caso o problema persista, contate o suporte.", 
					"Problema de conex\u00e3o", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Verifica se o arquivo de versao existe, se existe ele verifica se o valor "versao atual" corresponde a versao do jar local.
	 * Caso nao exista ( primeira execucao ), ou o .jar local nao exista, indica que deve baixar nova versao.
	 * @param versaoAtual versao disponivel no servidor
	 * @param nomeArquivoJar nome do arquivo .jar local
	 * @return true se deve baixar nova versao
	 * @throws IOException
	 */
	private boolean houveAtualizacaoDeVersao(final String versaoAtual, final String nomeArquivoJar) throws IOException {
		
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader("versao"));
		} catch (final FileNotFoundException fnfex) {
			System.out.println("[LOG] Primeira vez que esta executando: Nao existe o arquivo de versao local, baixar nova versao ");
			return true;
		}
		
		String versaoLocal = null;
		if(in != null && in.ready()) {
			versaoLocal = in.readLine();
			in.close();
			
			//verificar se o arquivo do .jar esta na pasta
			File file = new File(nomeArquivoJar);
			if(!file.exists()) {
				System.out.println("[LOG] N\u00e3o foi encontrado o arquivo "+nomeArquivoJar+", baixa-lo novamente");
				return true;
			}
			
			if(versaoLocal != null && versaoLocal.equalsIgnoreCase(versaoAtual)) {
				System.out.println("[LOG] Versao local igual a versao Atual: Vai executar sem baixar nova versao da aplicacao");
				return false; 
			}
		} else {
			in.close();
			System.out.println("[LOG] Primeira vez que esta executando: Nao existe o arquivo de versao local, baixar nova versao ");
			return true;
		}
		
		System.out.println("[LOG] Versao local diferente da versao Atual: Vai baixar nova versao "+versaoAtual);
		return true;
	}
	
	private boolean atualizaVersaoJarBiblioteca(String urlArquivoJar, String novaVersao) {
		System.out.println("[LOG] Baixando jar de: "+urlArquivoJar);
		URL urlJar = null;
		
		URLConnection con = null;
		JanelaProgresso jp = null;
		if(urlArquivoJar != null) {
			try {
				urlJar = new URL(urlArquivoJar);
				con = urlJar.openConnection();
				
				jp = new JanelaProgresso(con.getContentLength());
				
				byte[] buffer = new byte[1024 * 50];
				
				final String ARQUIVO_JAR = extraiNomeArquivoModuloCirculacao(urlArquivoJar);
				//baixa para um arquivo temporario: o jar local so e trocado quando o download chega inteiro
				final File arquivoTemporario = new File(ARQUIVO_JAR + ".tmp");
				try (final DataInputStream in = new DataInputStream(con.getInputStream());
						final FileOutputStream out = new FileOutputStream(arquivoTemporario)) {
					int lidos = 0;
					while( (lidos = in.read(buffer)) != -1) {
						out.write(buffer, 0, lidos);
						jp.atualizaProgresso(lidos);
					}
				}
				
				if(con.getContentLengthLong() != -1 && arquivoTemporario.length() != con.getContentLengthLong()) {
					throw new IOException();
				}
				Files.move(arquivoTemporario.toPath(), new File(ARQUIVO_JAR).toPath(), StandardCopyOption.REPLACE_EXISTING);
				jp.setVisible(false);
				jp.dispose();
				
				System.out.println("[LOG] Atualizando arquivo de versao local para a versao: "+novaVersao);
				
				//depois de atualizar o arquivo com sucesso adiciona no arquivo a versao q foi baixada
				final BufferedWriter outArquivo = new BufferedWriter(new FileWriter("versao"));
				outArquivo.write(novaVersao);
				outArquivo.close();
				
				return true;
				
			} catch (IOException ex) {
				System.out.println("[ERRO] Nao foi possivel baixar nova versao da aplicacao de : " + urlArquivoJar );
				JOptionPane.showMessageDialog(null, "N\u00e3o foi poss\u00edvel baixar as atualiza\u00e7\u00f5es para o sistema desktop " +
						"de circula\u00e7\u00e3o da biblioteca. Verifique sua conex\u00e3o com a internet ou as permiss\u00e3o para " +
						"executar programas do seu Sistema Operacional e tente novamente. Caso o problema persista, " +
						"contate o suporte.", "Problema ao baixar atualiza\u00e7\u00f5es", JOptionPane.ERROR_MESSAGE);
				
				if(jp != null) {
					jp.setVisible(false);
					jp.dispose();
				}
				
				return false;
			}
		}
		System.out.println("[ERRO] Foi detectada uma nova versao da aplicacao de circulacao, Nao foi possivel obter o endereco para atualiza-la: " + urlArquivoJar );
		
		return false;
	}
	
	
	/**
	 * Le o nome do jar da entrada e executa. Pega o nome do arquivo jar atraves do ultimo "/" na String.
	 * @param enderecoJar
	 * @throws IOException
	 */
	private void executaJarBiblioteca(final String enderecoJar) throws IOException {
		final String ARQUIVO_JAR = extraiNomeArquivoModuloCirculacao(enderecoJar);
		
		System.out.println("[LOG] Executando aplicacao da biblioteca: "+ARQUIVO_JAR);
		Runtime.getRuntime().exec(new String[] {"java", "-jar", ARQUIVO_JAR});
	}
	
	private String extraiNomeArquivoModuloCirculacao(final String linkEnderecoBaixarJar) throws IOException{
		
		final String ARQUIVO_JAR = linkEnderecoBaixarJar.substring(linkEnderecoBaixarJar.lastIndexOf("/") + 1, linkEnderecoBaixarJar.length());
		
		if(ARQUIVO_JAR != null && ARQUIVO_JAR.endsWith(".jar")) {
			return ARQUIVO_JAR;
		}
		
		throw new IOException();
	}

}
