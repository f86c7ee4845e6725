/*
 * Holds one mercancia: goods key, description, quantity and unit keys, weight in kg, value and
 * currency, packaging and hazardous-material markers. It also holds lists of
 * CartaPorteCantidadTransporta and CartaPorteGuiasIdentificacion entries. All scalar values are
 * strings, and every accessor reads or writes its field directly.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

public class CartaPorteMercancia {

    private String bienesTransp;
    /**
     * cantidad, pesoEnKg and valorMercancia are strings, so they are not parsed, rounded or summed
     * here; for example "1.50" keeps its trailing zero.
     */
    private String cantidad;
    private String claveUnidad;
    private String cveMaterialPeligroso;
    private String descripEmbalaje;
    private String descripcion;
    private String embalaje;
    /**
     * materialPeligroso and cveMaterialPeligroso are independent; setting one neither sets nor
     * clears the other, and both may stay null.
     */
    private String materialPeligroso;
    private String moneda;
    private String pesoEnKg;
    private String unidad;
    private String valorMercancia;
    /**
     * Both lists start null, unlike CartaPorteDatosTransporte's remolques, and each setter stores
     * the caller's list itself, so later changes to it show through the getter.
     */
    private ArrayList<CartaPorteCantidadTransporta> aCantidadTransporta;
    private ArrayList<CartaPorteGuiasIdentificacion> aGuiasIdentificacion;

    public String getBienesTransp() {
        return bienesTransp;
    }

    public void setBienesTransp(String bienesTransp) {
        this.bienesTransp = bienesTransp;
    }

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getClaveUnidad() {
        return claveUnidad;
    }

    public void setClaveUnidad(String claveUnidad) {
        this.claveUnidad = claveUnidad;
    }

    public String getCveMaterialPeligroso() {
        return cveMaterialPeligroso;
    }

    public void setCveMaterialPeligroso(String cveMaterialPeligroso) {
        this.cveMaterialPeligroso = cveMaterialPeligroso;
    }

    public String getDescripEmbalaje() {
        return descripEmbalaje;
    }

    public void setDescripEmbalaje(String descripEmbalaje) {
        this.descripEmbalaje = descripEmbalaje;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getEmbalaje() {
        return embalaje;
    }

    public void setEmbalaje(String embalaje) {
        this.embalaje = embalaje;
    }

    public String getMaterialPeligroso() {
        return materialPeligroso;
    }

    public void setMaterialPeligroso(String materialPeligroso) {
        this.materialPeligroso = materialPeligroso;
    }

    public String getMoneda() {
        return moneda;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public String getPesoEnKg() {
        return pesoEnKg;
    }

    public void setPesoEnKg(String pesoEnKg) {
        this.pesoEnKg = pesoEnKg;
    }

    public String getUnidad() {
        return unidad;
    }

    public void setUnidad(String unidad) {
        this.unidad = unidad;
    }

    public String getValorMercancia() {
        return valorMercancia;
    }

    public void setValorMercancia(String valorMercancia) {
        this.valorMercancia = valorMercancia;
    }

    public ArrayList<CartaPorteCantidadTransporta> getaCantidadTransporta() {
        return aCantidadTransporta;
    }

    public void setaCantidadTransporta(ArrayList<CartaPorteCantidadTransporta> aCantidadTransporta) {
        this.aCantidadTransporta = aCantidadTransporta;
    }

    public ArrayList<CartaPorteGuiasIdentificacion> getaGuiasIdentificacion() {
        return aGuiasIdentificacion;
    }

    public void setaGuiasIdentificacion(ArrayList<CartaPorteGuiasIdentificacion> aGuiasIdentificacion) {
        this.aGuiasIdentificacion = aGuiasIdentificacion;
    }
}
