/*
 * Mutable header-level holder for one document, covering document type and folio, customer and
 * contact details, addenda keys, notes, a period range, text amounts, a retention percentage, raw
 * XML and process data. It implements InterfaceDatosComplementarios and is filled field by field
 * through setters that store values as given, without validation or conversion. Dates, the balance
 * and the amount in words are all kept as Strings, so any parsing or formatting happens outside
 * this class. toString writes most fields out for inspection.
 */
package mx.com.telnomex.bean;

import mx.com.telnomex.kernel.InterfaceDatosComplementarios;

/**
 * No constructor is declared, so the int ids start at 0, porcentajeRetencion at 0.0 and every
 * String at null until the matching setter runs.
 */
public class beanEncabezadoComplemento implements InterfaceDatosComplementarios
{

    private String tipoDocumento;
    
    /**
     * Folio kept as text; getFolioErp returns it unchanged, and the bean does not compare it with
     * any line item's folio.
     */
    private String folioErp;
    
    private String impresora;
    
    /**
     * Separate from idContabilidad, which has its own accessors and is not part of toString.
     */
    private int id;
    
    private String cia;
    
    /**
     * Date kept as text; no format is enforced here, so whatever string the caller supplies is
     * returned unchanged by getFechaCarga.
     */
    private String fechaCarga;
    
    private String formato;
    
    private String numCliente;
    
    /**
     * contacto, telefono and email are stored independently; none is checked for format, so an
     * empty or malformed email passes through.
     */
    private String contacto;
    
    private String telefono;
    
    private String email;
    
    private String login;
    
    /**
     * claveAddenda and addenda are separate strings; setting one never changes the other.
     */
    private String claveAddenda;
    
    private String es;
    
    private String claveClientePemex;
    
    private String nota;
    
    private String pos;
    
    private String terminal;
    
    private String leyenda;
    
    /**
     * The period bounds are independent strings; nothing checks that periodoDesde comes before
     * periodoHasta or that either is set.
     */
    private String periodoDesde;
    
    private String periodoHasta;
    
    /**
     * The amount in words is stored as supplied; this class does not derive it from any numeric
     * total.
     */
    private String importeTotalEnLetras;
    
    private String numerodecuenta;
    
    private String resumendecobranza;
    
    /**
     * The balance is a String, not a number, so any arithmetic on it needs parsing by the caller.
     */
    private String saldo;
    
    private String addenda;
    
    /**
     * The only decimal field, stored as a double with no range check, so 16.0 and 0.16 are both
     * accepted and this class does not tell them apart.
     */
    private double porcentajeRetencion;
    
    /**
     * Set through setXMLString. Its whole content is
     * repeated in toString, so a large XML string makes that output large too.
     */
    private String XMLString;
        
    /**
     * Has its own accessors at the end of the class; toString leaves it out, along with
     * tipoComite, tipoProceso and Permiso.
     */
    private int idContabilidad;
    
    /**
     * Kept apart from tipoDocumento and tipoProceso; no code here links the three.
     */
    private String tipoComite;

    private String tipoProceso;

    public String getTipoProceso() {
        return tipoProceso;
    }

    public void setTipoProceso(String tipoProceso) {
        this.tipoProceso = tipoProceso;
    }
    
    private String Permiso;

    public String getPermiso() {
        return Permiso;
    }

    public void setPermiso(String Permiso) {
        this.Permiso = Permiso;
    }

    /**
     * Setters take the value as given, null included, and overwrite any earlier value; no setter
     * touches another field.
     */
    public void setTipoDocumento(String value) {
        this.tipoDocumento = value;
    }

    public void setFolioErp(String value) {
        this.folioErp = value;
    }

    public void setImpresora(String value) {
        this.impresora = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setCia(String value) {
        this.cia = value;
    }

    public void setFechaCarga(String value) {
        this.fechaCarga = value;
    }

    public void setFormato(String value) {
        this.formato = value;
    }

    public void setNumCliente(String value) {
        this.numCliente = value;
    }

    public void setContacto(String value) {
        this.contacto = value;
    }

    public void setTelefono(String value) {
        this.telefono = value;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public void setLogin(String value) {
        this.login = value;
    }

    public void setClaveAddenda(String value) {
        this.claveAddenda = value;
    }

    public void setEs(String value) {
        this.es = value;
    }

    public void setClaveClientePemex(String value) {
        this.claveClientePemex = value;
    }

    public void setNota(String value) {
        this.nota = value;
    }

    public void setPos(String value) {
        this.pos = value;
    }

    public void setTerminal(String value) {
        this.terminal = value;
    }

    public void setLeyenda(String value) {
        this.leyenda = value;
    }

    public void setPeriodoDesde(String value) {
        this.periodoDesde = value;
    }

    public void setPeriodoHasta(String value) {
        this.periodoHasta = value;
    }

    public void setImporteTotalEnLetras(String value) {
        this.importeTotalEnLetras = value;
    }

    public void setNumerodecuenta(String value) {
        this.numerodecuenta = value;
    }

    public void setResumendecobranza(String value) {
        this.resumendecobranza = value;
    }

    public void setSaldo(String value) {
        this.saldo = value;
    }

    public void setAddenda(String value) {
        this.addenda = value;
    }

    public String getTipoDocumento() {
        return this.tipoDocumento;
    }

    public String getFolioErp() {
        return this.folioErp;
    }

    public String getImpresora() {
        return this.impresora;
    }

    public int getId() {
        return this.id;
    }

    public String getCia() {
        return this.cia;
    }

    public String getFechaCarga() {
        return this.fechaCarga;
    }

    public String getFormato() {
        return this.formato;
    }

    public String getNumCliente() {
        return this.numCliente;
    }

    public String getContacto() {
        return this.contacto;
    }

    public String getTelefono() {
        return this.telefono;
    }

    public String getEmail() {
        return this.email;
    }

    public String getLogin() {
        return this.login;
    }

    public String getClaveAddenda() {
        return this.claveAddenda;
    }

    public String getEs() {
        return this.es;
    }

    public String getClaveClientePemex() {
        return this.claveClientePemex;
    }

    public String getNota() {
        return this.nota;
    }

    public String getPos() {
        return this.pos;
    }

    public String getTerminal() {
        return this.terminal;
    }

    public String getLeyenda() {
        return this.leyenda;
    }

    public String getPeriodoDesde() {
        return this.periodoDesde;
    }

    public String getPeriodoHasta() {
        return this.periodoHasta;
    }

    public String getImporteTotalEnLetras() {
        return this.importeTotalEnLetras;
    }

    public String getNumerodecuenta() {
        return this.numerodecuenta;
    }

    public String getResumendecobranza() {
        return this.resumendecobranza;
    }

    public String getSaldo() {
        return this.saldo;
    }

    public String getAddenda() {
        return this.addenda;
    }

    public void setPorcentajeRetencion(double value) {
        this.porcentajeRetencion = value;
    }

    public double getPorcentajeRetencion() {
        return this.porcentajeRetencion;
    }

    /**
     * Stores the reference passed in; no parsing or well-formedness check happens here.
     */
    public void setXMLString(String value) {
        this.XMLString = value;
    }

    public String getXMLString() {
        return this.XMLString;
    }

    /**
     * Lists the fields from tipoDocumento to XMLString, then repeats them through their getters,
     * then appends getClass, hashCode and Object's toString. tipoProceso, Permiso, idContabilidad
     * and tipoComite do not appear, so a printout alone cannot show them. Contact values such as
     * email and telefono are written as they are.
     */
    public String toString() {
        return "beanEncabezadoComplemento [tipoDocumento=" + tipoDocumento +
            ", folioErp=" + folioErp + ", impresora=" + impresora + ", id=" +
            id + ", cia=" + cia + ", fechaCarga=" + fechaCarga + ", formato=" +
            formato + ", numCliente=" + numCliente + ", contacto=" + contacto +
            ", telefono=" + telefono + ", email=" + email + ", login=" + login +
            ", claveAddenda=" + claveAddenda + ", es=" + es +
            ", claveClientePemex=" + claveClientePemex + ", nota=" + nota +
            ", pos=" + pos + ", terminal=" + terminal + ", leyenda=" + leyenda +
            ", periodoDesde=" + periodoDesde + ", periodoHasta=" +
            periodoHasta + ", importeTotalEnLetras=" + importeTotalEnLetras +
            ", numerodecuenta=" + numerodecuenta + ", resumendecobranza=" +
            resumendecobranza + ", saldo=" + saldo + ", addenda=" + addenda +
            ", porcentajeRetencion=" + porcentajeRetencion + ", XMLString=" +
            XMLString + ", getTipoDocumento()=" + getTipoDocumento() +
            ", getFolioErp()=" + getFolioErp() + ", getImpresora()=" +
            getImpresora() + ", getId()=" + getId() + ", getCia()=" +
            getCia() + ", getFechaCarga()=" + getFechaCarga() +
            ", getFormato()=" + getFormato() + ", getNumCliente()=" +
            getNumCliente() + ", getContacto()=" + getContacto() +
            ", getTelefono()=" + getTelefono() + ", getEmail()=" +
            getEmail() + ", getLogin()=" + getLogin() + ", getClaveAddenda()=" +
            getClaveAddenda() + ", getEs()=" + getEs() +
            ", getClaveClientePemex()=" + getClaveClientePemex() +
            ", getNota()=" + getNota() + ", getPos()=" + getPos() +
            ", getTerminal()=" + getTerminal() + ", getLeyenda()=" +
            getLeyenda() + ", getPeriodoDesde()=" + getPeriodoDesde() +
            ", getPeriodoHasta()=" + getPeriodoHasta() +
            ", getImporteTotalEnLetras()=" + getImporteTotalEnLetras() +
            ", getNumerodecuenta()=" + getNumerodecuenta() +
            ", getResumendecobranza()=" + getResumendecobranza() +
            ", getSaldo()=" + getSaldo() + ", getAddenda()=" + getAddenda() +
            ", getPorcentajeRetencion()=" + getPorcentajeRetencion() +
            ", getXMLString()=" + getXMLString() + ", getClass()=" +
            getClass() + ", hashCode()=" + hashCode() + ", toString()=" +
            super.toString() + "]";
    }

    public int getIdContabilidad()
    {
        return idContabilidad;
    }

    public void setIdContabilidad(int idContabilidad)
    {
        this.idContabilidad = idContabilidad;
    }

    public String getTipoComite()
    {
        return tipoComite;
    }

    public void setTipoComite(String tipoComite)
    {
        this.tipoComite = tipoComite;
    }
}
