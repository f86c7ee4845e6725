/*
 * Holds, as get/set pairs, a Properties object and the values that name one document and its
 * recipients: sender and customer names, the correos string, type, series, folio, an int sender
 * number and a date string; nothing is validated, and every field starts null or 0.
 */
package mx.com.telnomex.bean;

import java.util.Properties;

public class cNCorreo
{
    /**
     * The setter keeps the reference it is given, so later changes to that Properties object are
     * seen through getProperties, and the reverse.
     */
    private Properties properties;
    
    private String NombreEmisor;
    
    /*
     * Correos: Correos de los destinatarios
     */
    private String correos;
    
    /*
     * Tipo de Documento
     */
    private String tipoDocumento;
    
    /*
     * Nombre del Cliente
     */
    private String NombreCliente;
    
    /*
     * Serie del Documento
     */
    private String serie;
    
    /*
     * Folio del Documento
     */
    private String folio;
    
    /**
     * An int, so it reads 0 until setCscEmisor is called.
     */
    private int cscEmisor;

    /**
     * Date kept as a String with no format check.
     */
    private String fecha;
    
    public Properties getProperties()
    {
        return properties;
    }

    public void setProperties(Properties properties)
    {
        this.properties = properties;
    }

    public String getNombreEmisor()
    {
        return NombreEmisor;
    }

    public void setNombreEmisor(String NombreEmisor)
    {
        this.NombreEmisor = NombreEmisor;
    }

    public String getCorreos()
    {
        return correos;
    }

    public void setCorreos(String correos)
    {
        this.correos = correos;
    }

    public String getTipoDocumento()
    {
        return tipoDocumento;
    }

    public void setTipoDocumento(String tipoDocumento)
    {
        this.tipoDocumento = tipoDocumento;
    }

    public String getNombreCliente()
    {
        return NombreCliente;
    }

    public void setNombreCliente(String NombreCliente)
    {
        this.NombreCliente = NombreCliente;
    }

    public String getSerie()
    {
        return serie;
    }

    public void setSerie(String serie)
    {
        this.serie = serie;
    }

    public String getFolio()
    {
        return folio;
    }

    public void setFolio(String folio)
    {
        this.folio = folio;
    }

    public int getCscEmisor()
    {
        return cscEmisor;
    }

    public void setCscEmisor(int cscEmisor)
    {
        this.cscEmisor = cscEmisor;
    }
    
    public void setFecha(String fecha)
    {
        this.fecha = fecha;
    }

    public String getFecha()
    {
        return this.fecha;
    }
}
