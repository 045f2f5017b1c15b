package webService;

import javax.jws.WebService;

/**
 * Interface do web service do servidor SGP.
 */
@WebService(targetNamespace = "http://webService/")
public interface ConexaoWS {

    /**
     * Responde se o servidor SGP esta rodando.
     */
    boolean isRodando();
}
