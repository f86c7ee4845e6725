package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

/**
 * Emisores validados al iniciar el servicio.
 */
public class ArregloEmpresas {

    /**
     * getEmpresas returns this same list, so changes made by callers show here.
     */
    private ArrayList<BEmpresa> empresas = new ArrayList<BEmpresa>();

    public void addEmpresa(BEmpresa empresa) {
        empresas.add(empresa);
    }

    public ArrayList<BEmpresa> getEmpresas() {
        return empresas;
    }

    /**
     * La empresa cuyo emisor tiene ese csc, null si no hay.
     */
    public BEmpresa getEmpresaPorCSC(int csc) {
        // The first match wins; empresas without an emisor are skipped.
        for (BEmpresa empresa : empresas) {
            if (empresa.getEmisor() != null && empresa.getEmisor().getCsc() == csc) {
                return empresa;
            }
        }
        return null;
    }

    /**
     * El rango de folios de esa serie del emisor, null si no hay.
     */
    public BFolios getFolioPorSerieYEmisor(int csc, String serie) {
        BEmpresa empresa = getEmpresaPorCSC(csc);
        if (empresa == null || empresa.getRangosSeriesFolios() == null) {
            return null;
        }
        for (BFolios folios : empresa.getRangosSeriesFolios()) {
            // Series compare case-insensitively, and a null serie argument never matches.
            if (folios.getSerie() != null && folios.getSerie().equalsIgnoreCase(serie)) {
                return folios;
            }
        }
        return null;
    }
}
