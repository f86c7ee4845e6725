/*
 * Holds a relation type code and a raw, untyped list of related entries; the getters and setters
 * store and return the same references without any checks.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

public class BeanCfdiRelacionados {

    private ArrayList cfdiRElacionados;
    private String tipoRelacion;

    public ArrayList getCfdiRElacionados() {
        return cfdiRElacionados;
    }

    public void setCfdiRElacionados(ArrayList cfdiRElacionados) {
        this.cfdiRElacionados = cfdiRElacionados;
    }

    public String getTipoRelacion() {
        return tipoRelacion;
    }

    public void setTipoRelacion(String tipoRelacion) {
        this.tipoRelacion = tipoRelacion;
    }
}
