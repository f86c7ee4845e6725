/*
 * Holds one issuer's certificate bytes, key bytes and the text in pass. It is reached through
 * BEmpresa.getCertificado.
 */
package mx.com.telnomex.kernel.bean;

public class BCertificado {

    private byte[] certificado;
    /**
     * Has a setter but no getter in this class.
     */
    private int cscemisor;
    private byte[] llave;
    private String pass;

    public byte[] getCertificado() {
        return certificado;
    }

    public void setCertificado(byte[] certificado) {
        this.certificado = certificado;
    }

    public void setCscemisor(int cscemisor) {
        this.cscemisor = cscemisor;
    }

    public byte[] getLlave() {
        return llave;
    }

    public void setLlave(byte[] llave) {
        this.llave = llave;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
}
