package Administrador;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Utilitarios de arquivo.
 */
public class FileUtils {

    /**
     * Grava o texto no arquivo, substituindo o que ele continha.
     */
    public static void gravarMsgUltBackup(String texto, String arquivo) throws IOException {

        try (Writer out = new OutputStreamWriter(new FileOutputStream(arquivo), "UTF-8")) {
            out.write(texto);
        }
    }
}
