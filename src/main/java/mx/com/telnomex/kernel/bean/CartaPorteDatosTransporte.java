/*
 * Holds transport data: permSCT, numPermisoSCT, configVehicular, placaVM, anioModeloVM, a seguros
 * object and a list of remolques, all read and written directly.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

public class CartaPorteDatosTransporte {

    /**
     * Created empty with the object and never reassigned, so it is never null; with no setter,
     * callers add trailers by changing the list that getRemolques returns.
     */
    private ArrayList<CartaPorteRemolque> remolques = new ArrayList<CartaPorteRemolque>();
    /**
     * anioModeloVM is stored as text, with no numeric or range check.
     */
    private String anioModeloVM;
    private String configVehicular;
    private String numPermisoSCT;
    private String permSCT;
    private String placaVM;
    /**
     * seguros starts null, unlike remolques.
     */
    private CartaPorteSeguros seguros;

    public ArrayList<CartaPorteRemolque> getRemolques() {
        return remolques;
    }

    public String getAnioModeloVM() {
        return anioModeloVM;
    }

    public void setAnioModeloVM(String anioModeloVM) {
        this.anioModeloVM = anioModeloVM;
    }

    public String getConfigVehicular() {
        return configVehicular;
    }

    public void setConfigVehicular(String configVehicular) {
        this.configVehicular = configVehicular;
    }

    public String getNumPermisoSCT() {
        return numPermisoSCT;
    }

    public void setNumPermisoSCT(String numPermisoSCT) {
        this.numPermisoSCT = numPermisoSCT;
    }

    public String getPermSCT() {
        return permSCT;
    }

    public void setPermSCT(String permSCT) {
        this.permSCT = permSCT;
    }

    public String getPlacaVM() {
        return placaVM;
    }

    public void setPlacaVM(String placaVM) {
        this.placaVM = placaVM;
    }

    public CartaPorteSeguros getSeguros() {
        return seguros;
    }

    public void setSeguros(CartaPorteSeguros seguros) {
        this.seguros = seguros;
    }
}
