/*
 * Carries a result code and its description. TelnoMexManager fills it only on failure, and it
 * reaches the handler through BeanCFDI.getRespuestaTimbrado.
 */
package mx.com.telnomex.kernel.bean;

public class BRespuestaTimbrado {

    private String codigoDescripcion;
    /**
     * Holds whichever value the failure produced: "1" when generation failed, "0" when the PAC
     * could not be reached, the PAC's codigo attribute, or the HTTP code as text.
     */
    private String codigoResultado;

    public String getCodigoDescripcion() {
        return codigoDescripcion;
    }

    public void setCodigoDescripcion(String codigoDescripcion) {
        this.codigoDescripcion = codigoDescripcion;
    }

    public String getCodigoResultado() {
        return codigoResultado;
    }

    public void setCodigoResultado(String codigoResultado) {
        this.codigoResultado = codigoResultado;
    }
}
