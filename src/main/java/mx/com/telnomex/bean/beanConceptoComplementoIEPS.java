/*
 * Plain holder of two strings, a version and a tar value, each kept exactly as set and null until
 * assigned.
 */
package mx.com.telnomex.bean;

public class beanConceptoComplementoIEPS
{
    private String version;
    private String tar;

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getTar()
    {
        return tar;
    }

    public void setTar(String tar)
    {
        this.tar = tar;
    }
    
}
