/*
 * Groups the goods of a transport document: a list of CartaPorteMercancia entries plus their
 * count, total gross weight and weight unit, all held in plain fields with getters and setters and
 * no checks between them.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

public class CartaPorteMercancias {

    /**
     * The getter and setter pass this same list reference around, so changes made by a caller show
     * up here; it stays null until set.
     */
    private ArrayList<CartaPorteMercancia> mercancia;
    /**
     * The count and the weight are Strings, so nothing here parses them or checks that the count
     * matches the list size.
     */
    private String numTotalMercancias;
    private String pesoBrutoTotal;
    private String unidadPeso;

    public ArrayList<CartaPorteMercancia> getMercancia() {
        return mercancia;
    }

    public void setMercancia(ArrayList<CartaPorteMercancia> mercancia) {
        this.mercancia = mercancia;
    }

    public String getNumTotalMercancias() {
        return numTotalMercancias;
    }

    public void setNumTotalMercancias(String numTotalMercancias) {
        this.numTotalMercancias = numTotalMercancias;
    }

    public String getPesoBrutoTotal() {
        return pesoBrutoTotal;
    }

    public void setPesoBrutoTotal(String pesoBrutoTotal) {
        this.pesoBrutoTotal = pesoBrutoTotal;
    }

    public String getUnidadPeso() {
        return unidadPeso;
    }

    public void setUnidadPeso(String unidadPeso) {
        this.unidadPeso = unidadPeso;
    }
}
