package mx.com.telnomex.kernel;

/**
 * Datos del encabezado que el ERP agrega al comprobante y que no van en el XML.
 */
public interface InterfaceDatosComplementarios {

    /**
     * Compared case-insensitively with "CANCELACION" to choose cancelling over stamping.
     */
    String getTipoDocumento();
}
