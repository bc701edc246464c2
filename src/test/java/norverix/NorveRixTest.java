/*
 * Tests NorveRix's update check against a local HttpServer that stands in for the update site.
 * Before each test, the setup deletes the version, jar and marker files and starts a server that
 * answers from the arquivos map and records each requested path in pedidos. A test writes
 * /configuracao.properties with configura and constructs NorveRix. It then checks the files
 * written, the paths requested, or the title of the error dialog that tituloDoDialogo closes.
 */
package norverix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Testa o NorveRix como o Main o cria, contra um servidor de atualizacao local na porta
 * do norveRix.properties de teste. Roda em target/trabalho, onde ficam versao e o jar.
 */
public class NorveRixTest {

	/**
	 * Relative paths, so they resolve against the working directory that NorveRix also writes to.
	 */
	private static final Path VERSAO = Path.of("versao"), JAR = Path.of("circulacao.jar"), INICIADO = Path.of("iniciado");
	/**
	 * Keyed by request path; concurrent because server handler threads read it while the test
	 * thread writes.
	 */
	private final Map<String, byte[]> arquivos = new ConcurrentHashMap<>();
	private final List<String> pedidos = new CopyOnWriteArrayList<>();
	private HttpServer servidor;
	/**
	 * Volatile so the handler thread sees the flag once the test thread sets it.
	 */
	private volatile boolean cortaConexao;

	/** Programa do jar servido na primeira execucao: deixa o arquivo iniciado. */
	public static class Marca {
		/**
		 * Creates the marker file in the working directory, so the test can see that the
		 * downloaded jar's main ran.
		 */
		public static void main(String[] args) throws Exception {
			Files.createFile(Path.of("iniciado"));
		}
	}

	@Before
	public void iniciaServidor() throws Exception {
		// Clears leftovers so each test starts with no stored version and no jar.
		for (Path arquivo : List.of(VERSAO, JAR, INICIADO)) {
			Files.deleteIfExists(arquivo);
		}
		// The port must match the one written into endereco_jar by configura.
		servidor = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
		servidor.createContext("/", troca -> {
			String caminho = troca.getRequestURI().getPath();
			pedidos.add(caminho);
			byte[] corpo = arquivos.get(caminho);
			// An unknown path gets 404 with length -1, meaning no body. With cortaConexao set, a
			// .jar path declares one byte more than it sends: for "jar 2.0" the header says 8 and
			// the body has 7, so the client sees the stream end early.
			troca.sendResponseHeaders(corpo == null ? 404 : 200, corpo == null ? -1 : corpo.length + (cortaConexao && caminho.endsWith(".jar") ? 1 : 0));
			if (corpo != null) {
				troca.getResponseBody().write(corpo);
			}
			troca.close();
		});
		servidor.start();
	}

	@After
	public void paraServidor() {
		servidor.stop(0);
	}

	@Test
	public void primeiraExecucaoBaixaJarGravaVersaoEExecuta() throws Exception {
		byte[] jar = jarExecutavel();
		arquivos.put("/circulacao.jar", jar);
		configura("1.0", "circulacao.jar");
		new NorveRix();
		assertArrayEquals(jar, Files.readAllBytes(JAR));
		assertEquals("1.0", Files.readString(VERSAO));
		// Polls up to 300 times at 100 ms, about 30 seconds, for the marker to appear.
		for (int i = 0; i < 300 && !Files.exists(INICIADO); i++) {
			Thread.sleep(100);
		}
		assertTrue("o jar baixado nao foi executado", Files.exists(INICIADO));
	}

	@Test
	public void baixaSoQuandoVersaoMudaOuJarFalta() throws Exception {
		arquivos.put("/circulacao.jar", "jar 2.0".getBytes());
		Files.writeString(VERSAO, "1.0");
		Files.writeString(JAR, "jar 1.0");
		configura("1.0", "circulacao.jar");
		new NorveRix();
		// Same version and the jar present means the jar must not be requested at all.
		assertFalse(pedidos.contains("/circulacao.jar"));

		configura("2.0", "circulacao.jar");
		new NorveRix();
		assertEquals("jar 2.0", Files.readString(JAR));
		assertEquals("2.0", Files.readString(VERSAO));

		// Unchanged version 2.0 but a missing jar must still trigger a download.
		Files.delete(JAR);
		new NorveRix();
		assertEquals("jar 2.0", Files.readString(JAR));
	}

	@Test
	public void enderecoSemJarOuServidorForaMostraProblemaDeConexao() throws Exception {
		// No .zip entry is served, so this URL returns 404; the second call fails because nothing
		// is listening.
		configura("1.0", "circulacao.zip");
		assertEquals("Problema de conex\u00e3o", tituloDoDialogo());
		servidor.stop(0);
		assertEquals("Problema de conex\u00e3o", tituloDoDialogo());
	}

	@Test
	public void downloadFalhoMostraProblemaENaoTrocaVersaoNemJar() throws Exception {
		Files.writeString(VERSAO, "1.0");
		Files.writeString(JAR, "jar 1.0");
		// No /circulacao.jar entry exists yet, so the download gets 404 and the old files must
		// stay.
		configura("2.0", "circulacao.jar");
		assertEquals("Problema ao baixar atualiza\u00e7\u00f5es", tituloDoDialogo());
		assertEquals("1.0", Files.readString(VERSAO));
		assertEquals("jar 1.0", Files.readString(JAR));

		// a conexao cai antes do fim do jar
		arquivos.put("/circulacao.jar", "jar 2.0".getBytes());
		cortaConexao = true;
		assertEquals("Problema ao baixar atualiza\u00e7\u00f5es", tituloDoDialogo());
		assertEquals("1.0", Files.readString(VERSAO));
		assertEquals("jar 1.0", Files.readString(JAR));
	}

	private void configura(String versao, String nomeJar) {
		arquivos.put("/configuracao.properties",
				("versao_programa=" + versao + "\nendereco_jar=http://localhost:8765/" + nomeJar).getBytes());
	}

	/** Cria o NorveRix e fecha o dialogo de erro modal que ele abre, devolvendo o titulo. */
	private static String tituloDoDialogo() throws Exception {
		// Polls the open windows every 100 ms on its own thread, so it can dispose the first
		// showing JDialog while the test thread is inside new NorveRix.
		Future<String> titulo = Executors.newSingleThreadExecutor().submit(() -> {
			while (true) {
				for (Window janela : Window.getWindows()) {
					if (janela instanceof JDialog && janela.isShowing()) {
						janela.dispose();
						return ((JDialog) janela).getTitle();
					}
				}
				Thread.sleep(100);
			}
		});
		new NorveRix();
		try {
			// If no dialog appears within one second, get throws and the test fails; cancel
			// interrupts a watcher that is still polling.
			return titulo.get(1, TimeUnit.SECONDS);
		} finally {
			titulo.cancel(true);
		}
	}

	/**
	 * Builds a jar in memory whose manifest Main-Class is Marca and which holds Marca's compiled
	 * bytes read from the classpath, so running it calls Marca.main.
	 */
	private static byte[] jarExecutavel() throws Exception {
		Manifest manifesto = new Manifest();
		manifesto.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifesto.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Marca.class.getName());
		// Turns the class name into a resource path, for example norverix.NorveRixTest$Marca into
		// norverix/NorveRixTest$Marca.class.
		String classe = Marca.class.getName().replace('.', '/') + ".class";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(bytes, manifesto)) {
			jar.putNextEntry(new JarEntry(classe));
			jar.write(Marca.class.getResourceAsStream("/" + classe).readAllBytes());
		}
		return bytes.toByteArray();
	}
}
