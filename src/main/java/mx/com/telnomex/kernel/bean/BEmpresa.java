/*
 * Groups one issuer with its certificate, its settings and its series ranges. TelnoMexManager
 * reads the settings for each PAC request, and ArregloEmpresas searches the series ranges.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;
import java.util.Properties;

public class BEmpresa {

    private BCertificado certificado;
    private BEmisor emisor;
    /**
     * Holds the issuer's settings read by TelnoMexManager: "licencia.telnomex" and the
     * "timbrado.ambiente", "timbrado.agenteTI" and "timbrado.suscriptorRFC" keys.
     */
    private Properties propiedades;
    /**
     * May stay null. ArregloEmpresas.getFolioPorSerieYEmisor checks for null before searching it.
     */
    private ArrayList<BFolios> rangosSeriesFolios;

    public BCertificado getCertificado() {
        return certificado;
    }

    public void setCertificado(BCertificado certificado) {
        this.certificado = certificado;
    }

    public BEmisor getEmisor() {
        return emisor;
    }

    public void setEmisor(BEmisor emisor) {
        this.emisor = emisor;
    }

    public Properties getPropiedades() {
        return propiedades;
    }

    public void setPropiedades(Properties propiedades) {
        this.propiedades = propiedades;
    }

    public ArrayList<BFolios> getRangosSeriesFolios() {
        return rangosSeriesFolios;
    }

    public void setRangosSeriesFolios(ArrayList<BFolios> rangosSeriesFolios) {
        this.rangosSeriesFolios = rangosSeriesFolios;
    }
}
