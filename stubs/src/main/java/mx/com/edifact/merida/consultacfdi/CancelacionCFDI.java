// Stand-in (not the product) for the SAT CFDI status query.
// It asks the PAC stand-in over HTTP:
//   GET <e3000.pac.url>/estatus?re=<rfcEmisor>&rr=<rfcReceptor>&tt=<total>&id=<uuid>
// and returns the trimmed response body (for example C201, C200 or C203) as it is.
package mx.com.edifact.merida.consultacfdi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CancelacionCFDI {

    public enum Ambiente { PRODUCCION, PRUEBAS, DUMMY }

    private final Ambiente ambiente;
    private String error;

    public CancelacionCFDI(Ambiente ambiente) {
        this.ambiente = ambiente;
    }

    /** Status code from the PAC stand-in, or null on any failure (see getError()). */
    public String consultarEstatus(String rfcEmisor, String rfcReceptor, String total, String uuid) {
        error = null;
        HttpURLConnection con = null;
        try {
            String base = System.getProperty("e3000.pac.url");
            if (base == null || base.trim().isEmpty()) {
                throw new IllegalStateException("La propiedad e3000.pac.url no esta definida");
            }
            base = base.trim();
            if (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            String url = base + "/estatus?re=" + enc(rfcEmisor) + "&rr=" + enc(rfcReceptor)
                    + "&tt=" + enc(total) + "&id=" + enc(uuid);
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(10000);
            con.setReadTimeout(30000);
            int code = con.getResponseCode();
            InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
            String body = in == null ? "" : read(in).trim();
            if (code != 200) {
                throw new IllegalStateException("HTTP " + code + " de " + url + ": " + body);
            }
            if (body.isEmpty()) {
                throw new IllegalStateException("Respuesta vacia de " + url);
            }
            return body;
        } catch (Exception e) {
            error = "Consulta de estatus (" + ambiente + ") fallida: " + e;
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /** Message of the last failed query, or null. */
    public String getError() {
        return error;
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static String read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
