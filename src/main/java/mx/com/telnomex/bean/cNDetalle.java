/*
 * Holds one document line item: identity and position, product text, quantity and prices, tax
 * percentages and amounts, station, card and operation data, and customs and property data. Each
 * value is set and read through plain accessors that store exactly what is passed, and no amount
 * is computed from another.
 */
package mx.com.telnomex.bean;

/**
 * No constructor is declared, so numeric fields start at 0 or 0.0 and strings at null.
 */
public class cNDetalle {

    private int id;

    /**
     * Reachable through two accessor pairs, setFolioERP/getFolioERP and setFolioErp/getFolioErp;
     * both write and read this one field, so the last setter called wins.
     */
    private String folioErp;

    private int posicion;

    private String codigo;

    /**
     * cantidad, precioUnitario and importePartida are independent doubles; nothing here checks
     * that importePartida equals cantidad times precioUnitario, e.g. 2 x 10.5 = 21.0 has to be
     * ensured by the caller.
     */
    private double cantidad;

    private String concepto;

    private String notaL;

    private String unidadMedida;

    private double precioUnitario;

    private double importePartida;

    /**
     * The ieps and iva percentage and amount fields are stored separately, with no derivation
     * between them or into importeTotal.
     */
    private double pct_ieps;

    private double ieps;

    private String claveestacion;

    private String numtarjeta;

    /**
     * Date-time kept as text with no format check; the same holds for fechaPedimento.
     */
    private String fechahora;

    private String rfc;

    private String foliooperacion;

    private double pct_iva;

    private double iva;

    private double precioPublico;

    private double importeTotal;

    private String noIdentificacion;

    /**
     * pedimento, fechaPedimento and aduana are independent strings; nothing requires them to be
     * set together.
     */
    private String pedimento;

    private String fechaPedimento;

    private String aduana;
    
    /**
     * Like the other text fields, this one is null until set, and getCuentaPredial then returns
     * null.
     */
    private String cuentaPredial;
    
    private String cia;
    

    /**
     * The setters store their argument as given, overwrite any earlier value and never touch
     * another field, so they can be called in any order.
     */
    public void setId(int valor)

    {

        this.id = valor;

    }


    public void setFolioERP(String valor)

    {

        this.folioErp = valor;

    }


    public void setPosicion(int valor)

    {

        this.posicion = valor;

    }


    public void setCodigo(String valor)

    {

        this.codigo = valor;

    }


    public void setCantidad(double valor)

    {

        this.cantidad = valor;

    }


    public void setConcepto(String valor)

    {

        this.concepto = valor;

    }


    public void setNotaL(String valor)

    {

        this.notaL = valor;

    }


    public void setUnidadMedida(String valor)

    {

        this.unidadMedida = valor;

    }


    public void setPrecioUnitario(double valor)

    {

        this.precioUnitario = valor;

    }


    public void setImportePartida(double valor)

    {

        this.importePartida = valor;

    }


    public int getId()

    {

        return this.id;

    }


    public String getFolioERP()

    {

        return this.folioErp;

    }


    public int getPosicion()

    {

        return this.posicion;

    }


    public String getCodigo()

    {

        return this.codigo;

    }


    public double getCantidad()

    {

        return this.cantidad;

    }


    public String getConcepto()

    {

        return this.concepto;

    }


    public String getNotaL()

    {

        return this.notaL;

    }


    public String getUnidadMedida()

    {

        return this.unidadMedida;

    }


    public double getPrecioUnitario()

    {

        return this.precioUnitario;

    }


    public double getImportePartida()

    {

        return this.importePartida;

    }


    public String getClaveestacion() {
        return claveestacion;
    }

    public void setClaveestacion(String claveestacion) {
        this.claveestacion = claveestacion;
    }

    public String getFechahora() {
        return fechahora;
    }

    public void setFechahora(String fechahora) {
        this.fechahora = fechahora;
    }

    /**
     * Second getter for folioErp; returns the same value as getFolioERP.
     */
    public String getFolioErp() {
        return folioErp;
    }

    /**
     * Second setter for folioErp; after setFolioERP("A") then setFolioErp("B"), both getters
     * return B.
     */
    public void setFolioErp(String folioErp) {
        this.folioErp = folioErp;
    }

    public String getFoliooperacion() {
        return foliooperacion;
    }

    public void setFoliooperacion(String foliooperacion) {
        this.foliooperacion = foliooperacion;
    }

    public double getIeps() {
        return ieps;
    }

    public void setIeps(double ieps) {
        this.ieps = ieps;
    }

    public double getImporteTotal() {
        return importeTotal;
    }

    public void setImporteTotal(double importeTotal) {
        this.importeTotal = importeTotal;
    }

    public double getIva() {
        return iva;
    }

    public void setIva(double iva) {
        this.iva = iva;
    }

    public String getNumtarjeta() {
        return numtarjeta;
    }

    public void setNumtarjeta(String numtarjeta) {
        this.numtarjeta = numtarjeta;
    }

    public double getPct_ieps() {
        return pct_ieps;
    }

    public void setPct_ieps(double pct_ieps) {
        this.pct_ieps = pct_ieps;
    }

    public double getPct_iva() {
        return pct_iva;
    }

    public void setPct_iva(double pct_iva) {
        this.pct_iva = pct_iva;
    }

    public double getPrecioPublico() {
        return precioPublico;
    }

    public void setPrecioPublico(double precioPublico) {
        this.precioPublico = precioPublico;
    }

    /**
     * RFC kept as given; no length or format check happens here.
     */
    public String getRfc() {
        return rfc;
    }

    public void setRfc(String rfc) {
        this.rfc = rfc;
    }


    public String getNoIdentificacion()
    {
        return noIdentificacion;
    }

    public void setNoIdentificacion(String noIdentificacion)
    {
        this.noIdentificacion = noIdentificacion;
    }

    public String getPedimento()
    {
        return pedimento;
    }

    public void setPedimento(String pedimento)
    {
        this.pedimento = pedimento;
    }

    public String getFechaPedimento()
    {
        return fechaPedimento;
    }

    public void setFechaPedimento(String fechaPedimento)
    {
        this.fechaPedimento = fechaPedimento;
    }

    public String getAduana()
    {
        return aduana;
    }

    public void setAduana(String aduana)
    {
        this.aduana = aduana;
    }

    public void setCuentaPredial(String value)
    {
        this.cuentaPredial = value;
    }

    public void setCia(String value)
    {
        this.cia = value;
    }

    public String getCuentaPredial()
    {
        return this.cuentaPredial;
    }

    public String getCia()
    {
        return this.cia;
    }


}
