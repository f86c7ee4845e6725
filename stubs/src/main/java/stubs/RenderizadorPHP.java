// Stand-in (no es PHP ni el formato PDF del producto) del interprete qrcode/php/php.exe que corre
// el script que escribe DibujarPdf. No interpreta PHP: toma del script, con expresiones regulares,
// $nombre_archivo, $cve_cotizacion, $servidor, $usuario, $contrasena, $base, cada
// $pdf->Output('<ruta>') y si guarda el PDF en la base (bin2hex($pdf->Output('','S')), param 405 = S).
// Escribe un PDF 1.4 minimo que nombra el documento (cve_cotizacion y serie/folio/uuid de
// cot_registros) en cada ruta y, si el script lo guarda, lo pone en cot_registros.pdf por el
// stand-in de SQL Server. No imprime nada si todo sale bien; si falla imprime "ERROR: ..." y sale con 1.
// Uso (lo lanza stubs/php/php.exe): java -De3000.h2.url=... stubs.RenderizadorPHP -d output_buffering=0 <script> [&]
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RenderizadorPHP {

    /** Una cadena PHP entre comillas simples, con \\ y \' escapados como lo hace DibujarPdf.escaparPHP. */
    private static final String CADENA = "'((?:[^'\\\\]|\\\\.)*)'";

    public static void main(String[] args) {
        try {
            if (args.length < 3) {
                throw new IllegalArgumentException("uso: php.exe -d output_buffering=0 <script>");
            }
            // Only args[2] is read as the script path; the -d output_buffering=0 setting is
            // ignored, whereas real php applies it.
            renderizar(new String(Files.readAllBytes(new File(args[2]).toPath())));
        } catch (Throwable e) {
            System.out.println("ERROR: " + e);
            System.exit(1);
        }
    }

    static void renderizar(String script) throws Exception {
        String nombreArchivo = variable(script, "nombre_archivo");
        String cveCotizacion = variable(script, "cve_cotizacion");
        String url = "jdbc:sqlserver://" + variable(script, "servidor") + ";databaseName=" + variable(script, "base")
                + ";user=" + variable(script, "usuario") + ";password=" + variable(script, "contrasena") + ";";
        Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
        // como el script: sin conexion no hay PDF
        try (Connection con = DriverManager.getConnection(url)) {
            String documento = "";
            try (PreparedStatement ps = con.prepareStatement("select serie, folio, uuid from cot_registros where cve_cotizacion = ?")) {
                ps.setString(1, cveCotizacion);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    documento = rs.getString(1) + " " + rs.getString(2) + "  UUID " + rs.getString(3);
                }
            }
            byte[] pdf = pdf("E3000 - PDF de prueba (stand-in)", "cve_cotizacion " + cveCotizacion, documento);
            // Whether the PDF is stored depends on finding this exact text, not on running the
            // call.
            if (script.contains("bin2hex($pdf->Output('','S'))")) {
                try (PreparedStatement ps = con.prepareStatement("update cot_registros set pdf = ? where cve_cotizacion = ?")) {
                    ps.setBytes(1, pdf);
                    ps.setString(2, cveCotizacion);
                    ps.executeUpdate();
                }
            }
            List<String> rutas = new ArrayList<>();
            if (script.contains("$pdf->Output($nombre_archivo)")) {
                rutas.add(nombreArchivo);
            }
            Matcher m = Pattern.compile("\\$pdf->Output\\(" + CADENA + "\\)").matcher(script);
            while (m.find()) {
                rutas.add(desescapar(m.group(1)));
            }
            for (String ruta : rutas) {
                try {
                    Files.write(new File(ruta).toPath(), pdf);
                } catch (IOException e) {
                    throw new IOException("No se pudo crear el archivo " + ruta + ": " + e, e);
                }
            }
        }
    }

    private static String variable(String script, String nombre) {
        // Takes the first single-quoted assignment only; real PHP runs the script and uses
        // whatever value the variable holds at that point, from any expression.
        Matcher m = Pattern.compile("\\$" + nombre + "\\s*=\\s*" + CADENA).matcher(script);
        if (!m.find()) {
            throw new IllegalArgumentException("el script no define $" + nombre);
        }
        return desescapar(m.group(1));
    }

    private static String desescapar(String texto) {
        return texto.replaceAll("\\\\(.)", "$1");
    }

    /** Un PDF 1.4 de una pagina carta con cada linea en Helvetica. */
    static byte[] pdf(String... lineas) {
        StringBuilder texto = new StringBuilder("BT /F1 12 Tf 72 720 Td 16 TL");
        for (String linea : lineas) {
            texto.append(" (").append(linea.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        texto.append(" ET");
        String contenido = texto.toString();
        String[] objetos = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            "<< /Length " + contenido.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + contenido + "\nendstream"
        };
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objetos.length + 1) + "\n0000000000 65535 f \n");
        escribir(salida, "%PDF-1.4\n");
        for (int i = 0; i < objetos.length; i++) {
            xref.append(String.format("%010d 00000 n \n", salida.size()));
            escribir(salida, (i + 1) + " 0 obj\n" + objetos[i] + "\nendobj\n");
        }
        int inicioXref = salida.size();
        escribir(salida, xref + "trailer\n<< /Size " + (objetos.length + 1) + " /Root 1 0 R >>\nstartxref\n" + inicioXref + "\n%%EOF\n");
        return salida.toByteArray();
    }

    private static void escribir(ByteArrayOutputStream salida, String texto) {
        byte[] bytes = texto.getBytes(StandardCharsets.ISO_8859_1);
        salida.write(bytes, 0, bytes.length);
    }
}
