/*
 * Holds the receptor: nombre, rfc, tax registration number, fiscal residence, regime, usocfdi and
 * an address object, with plain field access and no checks.
 */
package mx.com.telnomex.kernel.bean;

public class BeanComprobanteReceptor {

    /**
     * domicilio starts null; its type BeanComprobanteReceptorDomicilio has no referencia field,
     * unlike the emisor's address.
     */
    private BeanComprobanteReceptorDomicilio domicilio;
    private String nombre;
    /**
     * numregidtrib and residenciafiscal are separate strings with no rule tying them together
     * here; either may stay null.
     */
    private String numregidtrib;
    private String regimenFiscalReceptor;
    private String residenciafiscal;
    private String rfc;
    private String usocfdi;

    public BeanComprobanteReceptorDomicilio getDomicilio() {
        return domicilio;
    }

    public void setDomicilio(BeanComprobanteReceptorDomicilio domicilio) {
        this.domicilio = domicilio;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNumregidtrib() {
        return numregidtrib;
    }

    public void setNumregidtrib(String numregidtrib) {
        this.numregidtrib = numregidtrib;
    }

    public String getRegimenFiscalReceptor() {
        return regimenFiscalReceptor;
    }

    public void setRegimenFiscalReceptor(String regimenFiscalReceptor) {
        this.regimenFiscalReceptor = regimenFiscalReceptor;
    }

    public String getResidenciafiscal() {
        return residenciafiscal;
    }

    public void setResidenciafiscal(String residenciafiscal) {
        this.residenciafiscal = residenciafiscal;
    }

    public String getRfc() {
        return rfc;
    }

    public void setRfc(String rfc) {
        this.rfc = rfc;
    }

    public String getUsocfdi() {
        return usocfdi;
    }

    public void setUsocfdi(String usocfdi) {
        this.usocfdi = usocfdi;
    }
}
