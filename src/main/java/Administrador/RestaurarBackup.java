/*
 * Restores the database from an SQL dump on a background thread that the constructor starts. run
 * first requires the configured backup directory to exist and be writable. It then has
 * readInsertsFromFile count the rows for the funcionario, repm70 and coletor tables, using one
 * regex parser per table, and it rejects dumps above fixed limits. An accepted dump is passed to a
 * batch script through cmd, and success is recorded only when that script exits with status 0. On
 * every path the status digit and message kept in the Informacoes52 shared with principal are
 * written to statusMsgBackup.txt, and the backup buttons are re-enabled.
 */
package Administrador;

import Modelo.ColetorFacial;
import Modelo.Funcionario;
import Modelo.Informacoes52;
import Modelo.RelogioG3;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Restaura um backup do banco de dados a partir de um arquivo SQL.
 */
public class RestaurarBackup extends Thread {

    /**
     * Main window, which supplies the shared status object, acts as the parent for dialogs and is
     * told to re-enable the backup buttons.
     */
    private Principal principal;
    /**
     * Path of the SQL dump to restore, exactly as the caller passed it.
     */
    private String arquivo;

    public RestaurarBackup(Principal principal, String arquivo) {

        this.principal = principal;
        this.arquivo = arquivo;
        // Because the thread starts here, building the object launches the restore at once, and
        // calling start again would throw IllegalThreadStateException.
        this.start();

    }

    @Override
    public void run() {

        // This stays false if the directory is missing or read-only, and then nothing is restored,
        // although the status that is already stored is still written to the file below.
        boolean podeExecutar = false;

        try {

            Informacoes52 informacoes = principal.getInformacoes();

            // Only the backup directory's writability gates the restore; the dump itself may be
            // located anywhere.
            if(new File(informacoes.getDirBanco()).exists()) {
                if (!new File(informacoes.getDirBanco()).canWrite()) {

                    informacoes.setStUltBackup("0");
                    informacoes.setMsgUltBackup("ATENÇÃO! Não foi possível realizar o último backup às " + new SimpleDateFormat("HH:mm").format(new Date()) + " do dia " +
                            new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + " devido a falta de permissões de escrita no diretório configurado para armazenar os backups.");
                }

                else {

                    podeExecutar = true;
                }
            }

            // Se tem permissao de escrita no diretório do backup.
            if(podeExecutar) {

                // Diretório original do mysql
                File caminhoMysql = new File(System.getProperty("user.dir").replace('\\', '/').
                        replaceAll("/Servidor", "/Mysql Server 5.0") + "/bin/mysql");
                // Arquivo do backup
                File caminhoArquivo = new File(arquivo);

                // Paths are wrapped in double quotes on the cmd line, so a path containing a quote
                // is refused, and because of the short-circuit && the row-count check runs only
                // for quote-free paths.
                if (caminhoArquivo.getAbsolutePath().indexOf('"') < 0
                        && readInsertsFromFile(caminhoArquivo.getAbsolutePath())) {

                    System.out.println(System.getProperty("user.dir") + "\\bin\\RestauraBackupSGP.bat " + '"' + caminhoMysql.getAbsolutePath() + "\" 2ª 3ª 4ª \"" + caminhoArquivo.getAbsolutePath() + '"');

                    // The working directory set below is what lets the bare script name resolve;
                    // the arguments are the mysql client path, login, database name and dump path.
                    ProcessBuilder pb = new ProcessBuilder("cmd", "/c", "RestauraBackupSGP.bat \"" + caminhoMysql.getAbsolutePath() + "\" root DB_PASSWORD SGP \"" + caminhoArquivo.getAbsolutePath() + '"');

                    pb.directory(new File(System.getProperty("user.dir") + "\\bin"));
                    // The error output joins the normal output, so reading it to the end drains both.
                    pb.redirectErrorStream(true);
                    Process p = pb.start();

                    BufferedReader entrada = new BufferedReader(new InputStreamReader(p.getInputStream()));

                    String retorno = "";
                    // readLine returns null only when the script's output closes, so success is
                    // recorded after the script ends, and only when it ends with status 0.
                    while ((retorno = entrada.readLine()) != null)
                        System.out.println(">" + retorno);
                    entrada.close();

                    // waitFor is called after the output has been drained, and a nonzero status
                    // throws, so the catch records a failure instead of a success.
                    if (p.waitFor() != 0)
                        throw new IOException("O script de restauração terminou com o status " + p.exitValue());

                    informacoes.setStUltBackup("1");
                    informacoes.setMsgUltBackup("A restauração do banco de dados, realizada às " + new SimpleDateFormat("HH:mm").format(new Date()) + " do dia " +
                    new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + ", ocorreu com sucesso !");

                    JOptionPane.showOptionDialog(principal, "A restauração do banco de dados foi realizada com sucesso !", "SGP", JOptionPane.DEFAULT_OPTION,
                            JOptionPane.INFORMATION_MESSAGE, null, null, 0);
                }

                else{
                    // Reached when the path contains a quote or the dump exceeds the row limits,
                    // and the user gets no dialog here beyond the license message.
                    informacoes.setStUltBackup("0");
                    informacoes.setMsgUltBackup("Não foi possível realizar o backup às " + new SimpleDateFormat("HH:mm").format(new Date()) + " do dia " +
                            new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + ", pois o backup é inválido!");
                }

            }

            // The file stores the status digit followed by the message, for example "1A
            // restauração...". The catch below writes it when something throws.
            FileUtils.gravarMsgUltBackup(informacoes.getStUltBackup() + informacoes.getMsgUltBackup(),
            System.getProperty("user.dir") + "/bin/conf/statusMsgBackup.txt");

            // On an exception the catch below re-enables the buttons.
            principal.habilitaBotoesBackup();


            } catch (Exception ex) {
           // Any exception lands here, including one raised while writing the status file after a
           // success, and the success status is then overwritten with a failure.
           ex.printStackTrace();

            // A falha tambem e registrada, os botoes voltam e o usuario e avisado.
            Informacoes52 informacoes = principal.getInformacoes();
            informacoes.setStUltBackup("0");
            informacoes.setMsgUltBackup("Não foi possível realizar a restauração do banco de dados às " + new SimpleDateFormat("HH:mm").format(new Date()) + " do dia " +
                    new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + ".");
            // The write has its own try so that if it fails a second time, the buttons and the
            // error dialog still follow.
            try {
                FileUtils.gravarMsgUltBackup(informacoes.getStUltBackup() + informacoes.getMsgUltBackup(),
                System.getProperty("user.dir") + "/bin/conf/statusMsgBackup.txt");
            } catch (IOException e) {
                e.printStackTrace();
            }

            principal.habilitaBotoesBackup();

            JOptionPane.showOptionDialog(principal, "Não foi possível realizar a restauração do banco de dados !", "SGP", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, null, 0);
        }

    }

    /**
     * Returns false only when the limits are exceeded. Trimmed lines are joined with no separator
     * until a line ends with ';', and that joined statement is then passed to all three parsers.
     */
    private boolean readInsertsFromFile(String filePath) {

        List<Funcionario> funcionarios = new ArrayList<>();
        List<ColetorFacial> faciais = new ArrayList<>();
        List<RelogioG3> g3s = new ArrayList<>();

        try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
            StringBuilder sqlStatements = new StringBuilder();
            String line;

            while ((line = br.readLine()) != null) {
                sqlStatements.append(line.trim());

                if (line.endsWith(";")) {
                    String insertStatements = sqlStatements.toString();

                    // Extract the records of each table from the statement
                    funcionarios.addAll(parseInsertStatementsFuncionario(insertStatements));
                    faciais.addAll(parseInsertStatementsColetorFacial(insertStatements));
                    g3s.addAll(parseInsertStatementsRelogioG3(insertStatements));

                    // Reset the StringBuilder for the next set of statements
                    sqlStatements.setLength(0);
                }
            }
        } catch (IOException e) {
            // After a read error the rows collected so far are still checked against the limits.
            e.printStackTrace();
        }

        // For example, 51 funcionario rows are rejected, while 50 rows together with one coletor
        // row and one repm70 row pass.
        if((funcionarios.size() > 50) || (g3s.size() > 1) || (faciais.size() > 1)){

            // A null parent centers the dialog on the screen rather than over principal.
            JOptionPane.showMessageDialog(null, String.format("<html> <b> Backup inválido para esta versão do SGP </b> <br> <br>"
                    + "  Número de funcionários permitidos: %s <br>"
                    + "  Número de coletores faciais permitido: %s <br> Número de relógios permitido: %s <br> "
                    + " Este backup contém: <b> %s </b> funcionários <b> %s </b> g3 e <b> %s </b> faciais. <br> "
                    + " Por favor, adquira a licença de uso para o SGP Full, entre em contato com o vendas. </html> ",
                    50, 1, 1, funcionarios.size(), g3s.size(), faciais.size()));

            return false;
        }

        return true;
    }

    /**
     * A row whose first column is not numeric, or that has too few columns, throws here, and the
     * exception passes through readInsertsFromFile into run's catch, where it is reported as a
     * failed restore.
     */
    private List<Funcionario> parseInsertStatementsFuncionario(String insertStatements) {
        List<Funcionario> funcionarios = new ArrayList<>();

        // The non-greedy group stops at the first ");". For example, "INSERT INTO `funcionario`
        // VALUES (1,'x','y','Ana'),(2,'x','y','Bia');" captures
        // "1,'x','y','Ana'),(2,'x','y','Bia'", which the split then turns into two rows.
        Pattern pattern = Pattern.compile("INSERT INTO `funcionario` VALUES \\((.*?)\\);", Pattern.DOTALL);
        Matcher matcher = pattern.matcher(insertStatements);

        while (matcher.find()) {
            String valuesString = matcher.group(1);
            // Each element is one row's column list, and the rows' commas then separate the
            // columns.
            String[] values = valuesString.split("\\),\\(");

            for (String value : values) {
                Funcionario funcionario = new Funcionario();

                String[] individualValues = value.split(",");
                // Quotes are stripped before parsing, so '7' becomes 7, and the name is taken from
                // the fourth column.
                funcionario.setId(Integer.parseInt(individualValues[0].trim().replaceAll("'", "")));
                funcionario.setName(individualValues[3].replaceAll("'", "").trim());

                funcionarios.add(funcionario);
            }
        }

        return funcionarios;
    }

    /**
     * Follows the same matching and splitting as the funcionario parser, but for the repm70 table,
     * taking the uuid from the seventh column.
     */
    private List<ColetorFacial> parseInsertStatementsColetorFacial(String insertStatements) {
        List<ColetorFacial> faciais = new ArrayList<>();

        Pattern pattern = Pattern.compile("INSERT INTO `repm70` VALUES \\((.*?)\\);", Pattern.DOTALL);
        Matcher matcher = pattern.matcher(insertStatements);

        while (matcher.find()) {
            String valuesString = matcher.group(1);
            String[] values = valuesString.split("\\),\\(");

            for (String value : values) {
                ColetorFacial facial = new ColetorFacial();

                String[] individualValues = value.split(",");
                facial.setId(Integer.parseInt(individualValues[0].trim().replaceAll("'", "")));
                facial.setUuid(individualValues[6].replaceAll("'", "").trim());

                faciais.add(facial);
            }
        }

        return faciais;
    }

    /**
     * Follows the same matching and splitting for the coletor table, taking the serial number from
     * the third column.
     */
    private List<RelogioG3> parseInsertStatementsRelogioG3(String insertStatements) {
        List<RelogioG3> g3s = new ArrayList<>();

        Pattern pattern = Pattern.compile("INSERT INTO `coletor` VALUES \\((.*?)\\);", Pattern.DOTALL);
        Matcher matcher = pattern.matcher(insertStatements);

        while (matcher.find()) {
            String valuesString = matcher.group(1);
            String[] values = valuesString.split("\\),\\(");

            for (String value : values) {
                RelogioG3 relogioG3 = new RelogioG3();

                String[] individualValues = value.split(",");
                relogioG3.setId(Integer.parseInt(individualValues[0].trim().replaceAll("'", "")));
                relogioG3.setSerialNo(individualValues[2].replaceAll("'", "").trim());

                g3s.add(relogioG3);
            }
        }

        return g3s;
    }



}
