/*
 * Holds the insurance data of a transport document: an insurer and a policy for each of three
 * coverages (cargo, environment, civil liability), plus the premium. All values are Strings, set
 * and read through plain accessors with no validation.
 */
package mx.com.telnomex.kernel.bean;

public class CartaPorteSeguros {

    /**
     * Fields pair up by suffix, so each asegura* field goes with the poliza* field of the same
     * coverage; any of them may stay null.
     */
    private String aseguraCarga;
    private String aseguraMedAmbiente;
    private String aseguraRespCivil;
    private String polizaCarga;
    private String polizaMedAmbiente;
    private String polizaRespCivil;
    /**
     * The premium is a String, so no amount format or range is enforced here.
     */
    private String primaSeguro;

    public String getAseguraCarga() {
        return aseguraCarga;
    }

    public void setAseguraCarga(String aseguraCarga) {
        this.aseguraCarga = aseguraCarga;
    }

    public String getAseguraMedAmbiente() {
        return aseguraMedAmbiente;
    }

    public void setAseguraMedAmbiente(String aseguraMedAmbiente) {
        this.aseguraMedAmbiente = aseguraMedAmbiente;
    }

    public String getAseguraRespCivil() {
        return aseguraRespCivil;
    }

    public void setAseguraRespCivil(String aseguraRespCivil) {
        this.aseguraRespCivil = aseguraRespCivil;
    }

    public String getPolizaCarga() {
        return polizaCarga;
    }

    public void setPolizaCarga(String polizaCarga) {
        this.polizaCarga = polizaCarga;
    }

    public String getPolizaMedAmbiente() {
        return polizaMedAmbiente;
    }

    public void setPolizaMedAmbiente(String polizaMedAmbiente) {
        this.polizaMedAmbiente = polizaMedAmbiente;
    }

    public String getPolizaRespCivil() {
        return polizaRespCivil;
    }

    public void setPolizaRespCivil(String polizaRespCivil) {
        this.polizaRespCivil = polizaRespCivil;
    }

    public String getPrimaSeguro() {
        return primaSeguro;
    }

    public void setPrimaSeguro(String primaSeguro) {
        this.primaSeguro = primaSeguro;
    }
}
