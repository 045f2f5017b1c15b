/*
 * Runs RestaurarBackup end to end against the SGP database. Each test writes a .sql backup to a
 * temporary file and starts a restore on one shared Principal. It then clicks the button of the
 * result dialog, waits up to a minute for the restore thread, and checks the tables through the
 * mysql command-line client and the file bin/conf/statusMsgBackup.txt. That file starts with "1"
 * after a success or "0" after a failure, followed by the message. All tests share the database
 * and the window.
 */
package Administrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Restaura backups no banco SGP do MariaDB iniciado por stubs/iniciar-mysql.sh.
 */
public class RestaurarBackupTest {

    /**
     * Built once for every test, so bin/conf/sgp.properties must exist under the working
     * directory.
     */
    private static Principal principal;

    @BeforeClass
    public static void abrirPainel() throws Exception {
        principal = new Principal();
    }

    @Test
    public void restauraBackupDentroDosLimites() throws Exception {
        // 50 employees, one G3 clock and one facial collector is the largest backup the test
        // expects to be accepted.
        RestaurarBackup restauracao = new RestaurarBackup(principal, backup(50, 1, 1));

        assertEquals("A restauração do banco de dados foi realizada com sucesso !", fecharDialogo());
        restauracao.join(60000);

        // -N drops the column headers, so the three values come back as one tab-separated line.
        assertEquals("50\tG3-1\tuuid-1", mysql("SELECT (SELECT COUNT(*) FROM funcionario), (SELECT numeroSerie FROM coletor), (SELECT uuid FROM repm70)"));
        assertTrue(status().startsWith("1A restauração"));
    }

    @Test
    public void recusaBackupAlemDosLimites() throws Exception {
        // Starting from an empty database lets SHOW TABLES prove that a rejected backup created
        // nothing.
        mysql("DROP DATABASE SGP; CREATE DATABASE SGP");
        // Each triple goes one over exactly one limit: 51 employees, 2 G3 clocks or 2 facial
        // collectors.
        int[][] excedentes = {{51, 1, 1}, {1, 2, 1}, {1, 1, 2}};

        for (int[] quantidades : excedentes) {
            RestaurarBackup restauracao = new RestaurarBackup(principal, backup(quantidades[0], quantidades[1], quantidades[2]));

            // The rejection message must repeat the counts found in the backup, for example 51, 1
            // and 1 for the first triple.
            assertTrue(fecharDialogo().contains(String.format("<b> %d </b> funcionários <b> %d </b> g3 e <b> %d </b> faciais",
                    quantidades[0], quantidades[1], quantidades[2])));
            restauracao.join(60000);

            assertEquals("", mysql("SHOW TABLES"));
            assertTrue(status().startsWith("0") && status().contains("o backup é inválido"));
        }
    }

    @Test
    public void registraFalhaDaRestauracao() throws Exception {
        // Um SQL que o mysql recusa e uma linha sem todos os campos.
        for (String sql : new String[] {"INSERT INTO `inexistente` VALUES (1);\n", "INSERT INTO `funcionario` VALUES (1,'PIS1');\n"}) {
            // Disabled first, so the later check proves that the failed restore enabled the button
            // again.
            SwingUtilities.invokeAndWait(() -> principal.btnRestaurar.setEnabled(false));
            RestaurarBackup restauracao = new RestaurarBackup(principal, arquivo(sql));

            assertEquals("Não foi possível realizar a restauração do banco de dados !", fecharDialogo());
            restauracao.join(60000);

            SwingUtilities.invokeAndWait(() -> assertTrue(principal.btnRestaurar.isEnabled()));
            assertTrue(status().startsWith("0Não foi possível realizar a restauração"));
        }
    }

    /**
     * Monta um backup no formato do mysqldump, com um INSERT por tabela, de uma linha por registro.
     */
    private static String backup(int funcionarios, int relogios, int faciais) throws IOException {
        StringBuilder sql = new StringBuilder("-- MySQL dump 10.13\n/*!40101 SET NAMES utf8 */;\n");
        tabela(sql, "funcionario", "`id` int NOT NULL,\n  `pis` varchar(20),\n  `cpf` varchar(20),\n  `nome` varchar(60)",
                funcionarios, "(%d,'PIS%1$d','CPF%1$d','Funcionario %1$d')");
        tabela(sql, "coletor", "`id` int NOT NULL,\n  `descricao` varchar(60),\n  `numeroSerie` varchar(30)",
                relogios, "(%d,'Relogio %1$d','G3-%1$d')");
        tabela(sql, "repm70", "`id` int NOT NULL,\n  `descricao` varchar(60),\n  `ip` varchar(20),\n  `porta` int,\n"
                + "  `usuario` varchar(20),\n  `senha` varchar(20),\n  `uuid` varchar(40)",
                faciais, "(%d,'Facial %1$d','10.0.0.%1$d',80,'admin','123','uuid-%1$d')");

        return arquivo(sql.toString());
    }

    private static String arquivo(String sql) throws IOException {
        File arquivo = File.createTempFile("backup", ".sql");
        arquivo.deleteOnExit();
        Files.write(arquivo.toPath(), sql.getBytes(StandardCharsets.UTF_8));
        return arquivo.getPath();
    }

    private static void tabela(StringBuilder sql, String nome, String colunas, int registros, String registro) {
        // %1$s reuses the table name, and the plain %s after it takes the next ordinary argument,
        // the column list, because explicit indexes do not move the ordinary argument index.
        sql.append(String.format("DROP TABLE IF EXISTS `%s`;\nCREATE TABLE `%1$s` (\n  %s\n) ENGINE=InnoDB DEFAULT CHARSET=utf8;\n"
                + "INSERT INTO `%1$s` VALUES ", nome, colunas));
        for (int i = 1; i <= registros; i++) {
            // Rows are joined by a comma and newline, so 3 records give
            // (1,...),\n(2,...),\n(3,...); in each record format, %1$d repeats the same i.
            sql.append(i > 1 ? ",\n" : "").append(String.format(registro, i));
        }
        sql.append(";\n");
    }

    /**
     * Espera o dialogo da restauracao e o fecha pelo seu botao, como o usuario; devolve a mensagem.
     */
    private static String fecharDialogo() throws Exception {
        // Polls every 100 ms for at most 600 rounds, about a minute, before failing.
        for (int espera = 0; espera < 600; espera++) {
            for (Window janela : Window.getWindows()) {
                if (janela instanceof JDialog && janela.isShowing()) {
                    // Takes the JOptionPane as the first component of the dialog's content pane,
                    // which is how JOptionPane builds its dialogs.
                    JOptionPane painel = (JOptionPane) ((JDialog) janela).getContentPane().getComponent(0);
                    JButton botao = botao(painel);
                    // The click runs on the event dispatch thread, and the test waits for it, so
                    // the dialog has handled the click before the message is returned.
                    SwingUtilities.invokeAndWait(botao::doClick);
                    return String.valueOf(painel.getMessage());
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Nenhum diálogo foi mostrado");
    }

    private static JButton botao(Container container) {
        for (Component componente : container.getComponents()) {
            // Depth-first: it returns the first button found in component order, searching nested
            // containers, or null if there is none.
            JButton botao = componente instanceof JButton ? (JButton) componente
                    : componente instanceof Container ? botao((Container) componente) : null;
            if (botao != null) {
                return botao;
            }
        }
        return null;
    }

    private static String mysql(String sql) throws Exception {
        Process cliente = new ProcessBuilder("mysql", "-uroot", "-pDB_PASSWORD", "-N", "SGP", "-e", sql).start();
        // The \\A delimiter makes next() return the whole output at once, and empty output, such
        // as SHOW TABLES on an empty database, yields "".
        try (InputStream saida = cliente.getInputStream(); Scanner leitor = new Scanner(saida, "UTF-8").useDelimiter("\\A")) {
            String resultado = leitor.hasNext() ? leitor.next().trim() : "";
            // A nonzero exit code, such as one caused by an SQL error, fails the test.
            assertEquals(0, cliente.waitFor());
            return resultado;
        }
    }

    private static String status() throws IOException {
        // Read again on each call, so it reflects the most recent restore.
        return new String(Files.readAllBytes(Paths.get("bin/conf/statusMsgBackup.txt")), StandardCharsets.UTF_8);
    }
}
