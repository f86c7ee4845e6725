/*
 * Groups the parts of a carta porte complement: transport data, a list of transport figures, the
 * goods, a list of locations, and three string attributes. Setters store the given objects and
 * lists by reference, and getters return them unchanged. A caller that edits a returned list
 * therefore changes this bean's state. Nothing is validated or defaulted, so any field that is
 * never set stays null.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

public class BeanComplementoCartaPorte {

    private CartaPorteDatosTransporte datosTransporte;
    private ArrayList<CartaPorteFigurasTransporte> figurasTransporte;
    private CartaPorteMercancias mercancias;
    /**
     * The distance is kept as text, so any formatting or rounding must happen before it is set.
     */
    private String totalDistRec;
    private String transpInternac;
    /**
     * Locations stay in the order the caller built the list; the bean does not sort or filter
     * them.
     */
    private ArrayList<CartaPorteUbicaciones> ubicaciones;
    private String version;

    public CartaPorteDatosTransporte getDatosTransporte() {
        return datosTransporte;
    }

    public void setDatosTransporte(CartaPorteDatosTransporte datosTransporte) {
        this.datosTransporte = datosTransporte;
    }

    public ArrayList<CartaPorteFigurasTransporte> getFigurasTransporte() {
        return figurasTransporte;
    }

    public void setFigurasTransporte(ArrayList<CartaPorteFigurasTransporte> figurasTransporte) {
        this.figurasTransporte = figurasTransporte;
    }

    public CartaPorteMercancias getMercancias() {
        return mercancias;
    }

    public void setMercancias(CartaPorteMercancias mercancias) {
        this.mercancias = mercancias;
    }

    public String getTotalDistRec() {
        return totalDistRec;
    }

    public void setTotalDistRec(String totalDistRec) {
        this.totalDistRec = totalDistRec;
    }

    public String getTranspInternac() {
        return transpInternac;
    }

    public void setTranspInternac(String transpInternac) {
        this.transpInternac = transpInternac;
    }

    public ArrayList<CartaPorteUbicaciones> getUbicaciones() {
        return ubicaciones;
    }

    public void setUbicaciones(ArrayList<CartaPorteUbicaciones> ubicaciones) {
        this.ubicaciones = ubicaciones;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
