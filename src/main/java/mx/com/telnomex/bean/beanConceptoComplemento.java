/*
 * Mutable holder for one line item's complementary data: identifying text and numbers, tax
 * percentages and amounts as doubles, and several free-text fields, among them an IEPS complement
 * string. Each setter stores its argument as given, with no check or rounding, so unset numbers
 * read as 0 or 0.0 and unset strings as null. getComplemento hands back this same instance as an
 * Object, and toString writes every value out for inspection.
 */
package mx.com.telnomex.bean;

import mx.com.telnomex.kernel.InterfaceDatosComplementariosConcepto;

/**
 * Implements InterfaceDatosComplementariosConcepto; no constructor is declared, so an instance
 * starts with every field at its Java default and is filled through the setters.
 */
public class beanConceptoComplemento implements InterfaceDatosComplementariosConcepto
{
    private String cia;
    private String notaL;
    private String codigo;
    private int posicion;
    private String FolioERP;
    private int id;
    /**
     * The percentage fields and their amount fields are independent: nothing here derives IEPS
     * from PctIEPS or IVA from PctIVA, so a caller has to set both and keep them consistent.
     */
    private double PctIEPS;
    private double IEPS;
    private double PctIVA;
    private double IVA;
    /**
     * PrecioPublico and ImporteTotal are likewise stored separately; no total is computed from
     * price and taxes in this class.
     */
    private double PrecioPublico;
    private double ImporteTotal;
    private String claveEstacion;
    private String NumTarjeta;
    private String FechaHora;
    private String RFC;
    private String FolioOperacion;
    private String identificador;
    
    /**
     * Shared by two accessor pairs, getComplementoieps/setComplementoieps and
     * getComplementoIeps/setComplementoIeps, so a write through either pair is seen by both
     * getters.
     */
    private String complementoieps;

    public String getComplementoieps()
    {
        return complementoieps;
    }

    public void setComplementoieps(String complementoieps)
    {
        this.complementoieps = complementoieps;
    }
    
    private String tipoDocumento;

    public String getTipoDocumento()
    {
        return tipoDocumento;
    }
    
    
    
    public void setId(int value)
    {
        this.id = value;
    }

    public void setFolioERP(String folioerp)
    {
        this.FolioERP = folioerp;
    }

    public void setPosicion(int value)
    {
        this.posicion = value;
    }

    public void setCodigo(String value)
    {
        this.codigo = value;
    }

    public void setNotaL(String value)
    {
        this.notaL = value;
    }

    /**
     * The setter is spelled setCIA while the getter is getCia; both use the same cia field.
     */
    public void setCIA(String value)
    {
        this.cia = value;
    }

    public String getCia()
    {
        return this.cia;
    }

    public String getNotaL()
    {
        return this.notaL;
    }

    public String getCodigo()
    {
        return this.codigo;
    }

    public int getPosicion()
    {
        return this.posicion;
    }

    public String getFolioERP()
    {
        return this.FolioERP;
    }

    public int getId()
    {
        return this.id;
    }
    
    public void setPctIEPS(double value)
    {
        this.PctIEPS = value;
    }
    
    public void setIEPS(double value)
    {
        this.IEPS = value;
    }
    
    public void setPctIVA(double value)
    {
        this.PctIVA = value;
    }
    
    public void setIVA(double value)
    {
        this.IVA = value;
    }
    
    public void setPrecioPublico(double value)
    {
        this.PrecioPublico = value;
    }
    
    public void setImporteTotal(double value)
    {
        this.ImporteTotal = value;
    }
    
    public void setClaveEstacion(String value)
    {
        this.claveEstacion = value;
    }

    public void setNumTarjeta(String value)
    {
        this.NumTarjeta = value;
    }
    
    public void setFechaHora(String value)
    {
        this.FechaHora = value;
    }
    
    public void setRFC(String value)
    {
        this.RFC = value;
    }
    public void setFolioOperacion(String value)
    {
        this.FolioOperacion = value;
    }
    
    public double getPctIEPS()
    {
        return this.PctIEPS;
    }
    
    public double getIEPS()
    {
        return this.IEPS;
    }
    
    public double getPctIVA()
    {
        return this.PctIVA;
    }
    
    public double getIVA()
    {
        return this.IVA;
    }
    
    public double getPrecioPublico()
    {
        return this.PrecioPublico;
    }
    
    public double getImporteTotal()
    {
        return this.ImporteTotal;
    }
    
    public String getClaveEstacion()
    {
        return this.claveEstacion;
    }
    
    public String getNumTarjeta()
    {
        return this.NumTarjeta;
    }
    
    public String getFechaHora()
    {
        return this.FechaHora;
    }
    
    public String getRFC()
    {
        return this.RFC;
    }
    
    public String getFolioOperacion()
    {
        return this.FolioOperacion;
    }

    public String getIdentificador()
    {
        return identificador;
    }

    public void setIdentificador(String identificador)
    {
        this.identificador = identificador;
    }

    public String getComplementoIeps()
    {
        return complementoieps;
    }

    public void setComplementoIeps(String complementoieps)
    {
        this.complementoieps = complementoieps;
    }

    /**
     * Returns the receiver itself, not a copy, so a change made through the returned reference
     * shows on this bean, and the reverse.
     */
    public Object getComplemento()
    {
        return this;
    }

    /**
     * Each value appears twice, first read from its field and then through its getter; getClass,
     * hashCode and Object's toString (class name plus hexadecimal hash code) close the string.
     * Doubles use Java's default conversion, so an unset amount prints as 0.0.
     */
    public String toString()
    {
        return "beanConceptoComplemento [cia=" + cia + ", notaL=" + notaL
                + ", codigo=" + codigo + ", posicion=" + posicion
                + ", FolioERP=" + FolioERP + ", id=" + id + ", PctIEPS="
                + PctIEPS + ", IEPS=" + IEPS + ", PctIVA=" + PctIVA + ", IVA="
                + IVA + ", PrecioPublico=" + PrecioPublico + ", ImporteTotal="
                + ImporteTotal + ", claveEstacion=" + claveEstacion
                + ", NumTarjeta=" + NumTarjeta + ", FechaHora=" + FechaHora
                + ", RFC=" + RFC + ", FolioOperacion=" + FolioOperacion
                + ", identificador=" + identificador + ", getTipoDocumento()="
                + getTipoDocumento() + ", getCia()=" + getCia()
                + ", getNotaL()=" + getNotaL() + ", getCodigo()=" + getCodigo()
                + ", getPosicion()=" + getPosicion() + ", getFolioERP()="
                + getFolioERP() + ", getId()=" + getId() + ", getPctIEPS()="
                + getPctIEPS() + ", getIEPS()=" + getIEPS() + ", getPctIVA()="
                + getPctIVA() + ", getIVA()=" + getIVA()
                + ", getPrecioPublico()=" + getPrecioPublico()
                + ", getImporteTotal()=" + getImporteTotal()
                + ", getClaveEstacion()=" + getClaveEstacion()
                + ", getNumTarjeta()=" + getNumTarjeta() + ", getFechaHora()="
                + getFechaHora() + ", getRFC()=" + getRFC()
                + ", getFolioOperacion()=" + getFolioOperacion()
                + ", getIdentificador()=" + getIdentificador()
                    + ", getClass()=" + getClass() + ", hashCode()=" + hashCode()
                    + ", toString()=" + super.toString() + "]";
    }
    
}
