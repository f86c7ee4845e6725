package mx.com.telnomex;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;
import mx.com.telnomex.datos.Conexion;
import mx.com.telnomex.kernel.TelnoMexManager;
import mx.com.telnomex.kernel.bean.ArregloEmpresas;
import mx.com.telnomex.kernel.bean.BCertificado;
import mx.com.telnomex.kernel.bean.BEmisor;
import mx.com.telnomex.kernel.bean.BEmpresa;
import mx.com.telnomex.kernel.bean.BFolios;
import stubs.ServidorPAC;

/**
 * Lo que Inicio.iniciarServicio arma después de la verificación de licencia (que ningún emisor
 * pasa aquí): el emisor del ejemplo, el manager con el PAC stand-in y la conexión.
 */
public class Servicio {

    public final Entorno entorno;
    public final ServidorPAC pac;
    public final Conexion conexion;
    public final ArregloEmpresas empresas = new ArregloEmpresas();
    public final TelnoMexManager manager;
    /** El parámetro 110 (ENVIAR_CORREO). */
    public String enviaCorreo = "NO";

    public Servicio(Entorno entorno, String standalone) throws Exception {
        this.entorno = entorno;
        pac = new ServidorPAC(0);
        System.setProperty("e3000.pac.url", "http://127.0.0.1:" + pac.getPuerto());
        conexion = new Conexion("localhost", "e3000", "sa", Entorno.PASS, Conexion.SQLSERVER);
        conexion.conectar();
        empresas.addEmpresa(empresa());
        Properties p = new Properties();
        p.setProperty("standalone", standalone);
        p.setProperty("logo", new File("ejemplo/logoatio.jpg").getAbsolutePath());
        p.setProperty("contrasenaCierre", Entorno.PASS);
        manager = new TelnoMexManager(p);
        // Up to 20 documents may be processed at the same time.
        manager.setMAX_PROCESOS_CONCURRENTES(20);
        manager.setLog4JProperties("/mx/com/telnomex/log4j.properties");
        manager.init();
        // The XSLT folder is set after init, from the source tree.
        manager.setCarpetaXSLT(new File("src/main/resources/xslt").getAbsolutePath());
    }

    /** El emisor 1 con sus parámetros, certificado y folios, como lo lee Inicio. */
    private BEmpresa empresa() throws Exception {
        BEmpresa empresa = new BEmpresa();
        BEmisor emisor = new BEmisor();
        Properties propiedades = new Properties();
        try (Connection con = entorno.bd()) {
            ResultSet rs = con.createStatement().executeQuery("select * from emisores where csc = 1");
            // The first row for csc 1 is read without checking that it exists.
            rs.next();
            emisor.setCsc(1);
            emisor.setRfc(rs.getString("rfc"));
            emisor.setNombre(rs.getString("nombre"));
            emisor.setCalle(rs.getString("calle"));
            emisor.setMunicipio(rs.getString("municipio"));
            emisor.setEstado(rs.getString("estado"));
            emisor.setPais(rs.getString("pais"));
            emisor.setCp(rs.getString("cp"));
            // Only the first certificate row of emisor 1 is used.
            rs = con.createStatement().executeQuery("select * from certificados where cscemisor = 1");
            rs.next();
            BCertificado certificado = new BCertificado();
            certificado.setCertificado(rs.getBytes("certificado"));
            certificado.setLlave(rs.getBytes("llave"));
            certificado.setPass(rs.getString("pass"));
            empresa.setCertificado(certificado);
            rs = con.createStatement().executeQuery("select * from folios where cscemisor = 1");
            ArrayList<BFolios> folios = new ArrayList<>();
            // Each folios row becomes one series range with its address fields.
            while (rs.next()) {
                BFolios rango = new BFolios();
                rango.setSerie(rs.getString("serie"));
                rango.setFolio(rs.getInt("folio"));
                rango.setE_calle(rs.getString("e_calle"));
                rango.setE_numexterior(rs.getString("e_numexterior"));
                rango.setE_numinterior(rs.getString("e_numinterior"));
                rango.setE_colonia(rs.getString("e_colonia"));
                rango.setE_localidad(rs.getString("e_localidad"));
                rango.setE_referencia(rs.getString("e_referencia"));
                rango.setE_municipio(rs.getString("e_municipio"));
                rango.setE_estado(rs.getString("e_estado"));
                rango.setE_pais(rs.getString("e_pais"));
                rango.setE_cp(rs.getString("e_cp"));
                folios.add(rango);
            }
            empresa.setRangosSeriesFolios(folios);
        }
        propiedades.setProperty("directorioActual", entorno.carpeta.getPath());
        propiedades.setProperty("servidorSQL", "localhost");
        propiedades.setProperty("bdSQL", "e3000");
        propiedades.setProperty("usuarioSQL", "sa");
        propiedades.setProperty("passSQL", Entorno.PASS);
        propiedades.setProperty("calidad", "false");
        // Stamped files and failed sends go under the test repository.
        propiedades.setProperty("repositorio", entorno.repositorio.getPath());
        // Printing and saving invoices in the database are off; tests switch them on through
        // getPropiedades.
        propiedades.setProperty("impresionAutomatica", "N");
        propiedades.setProperty("guardarFacturaEnBD", "N");
        propiedades.setProperty("textoCorreo", "Estimado #NOMBRE, su CFDI #SERIE #FOLIO");
        propiedades.setProperty("timbrado.ambiente", "PRUEBAS");
        propiedades.setProperty("timbrado.agenteTI", "AGENTE_TI_PLACEHOLDER");
        propiedades.setProperty("timbrado.suscriptorRFC", emisor.getRfc());
        // An empty licence value, which no emisor passes.
        propiedades.setProperty("licencia.telnomex", "");
        empresa.setEmisor(emisor);
        empresa.setPropiedades(propiedades);
        return empresa;
    }

    /** Arranca el poleo de la cola como Inicio. */
    public ConnPoleo polear() {
        ConnPoleo poleador = new ConnPoleo();
        poleador.setListener(manager);
        poleador.setListaEmpresas(empresas);
        poleador.setName("Pooleo-principal");
        poleador.setConexion(conexion);
        // Reads enviaCorreo at this call, so later changes do not reach a running poller.
        poleador.setEnviaCorreo(enviaCorreo);
        poleador.setDaemon(true);
        poleador.start();
        return poleador;
    }

    /** Espera a que la cola quede vacía y no corra ningún proceso. */
    public void esperarCola(long milisegundos) throws Exception {
        long fin = System.currentTimeMillis() + milisegundos;
        while (System.currentTimeMillis() < fin) {
            // Done only when conn_encabezado is empty and no process is running.
            if ("0".equals(entorno.dato("select count(*) from conn_encabezado")) && manager.getProcesosCorriendo() == 0) {
                // Rechecks after 500 ms so a process that starts just after the queue empties is
                // not missed.
                Thread.sleep(500);
                if (manager.getProcesosCorriendo() == 0) {
                    return;
                }
            }
            Thread.sleep(200);
        }
        // On timeout the test fails with an AssertionError instead of checking half-processed
        // results.
        throw new AssertionError("La cola no se vació a tiempo");
    }
}
