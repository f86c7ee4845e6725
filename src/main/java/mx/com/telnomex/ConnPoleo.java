/*
 * Runs as a polling thread over a staging queue in the database. Each pass reads the oldest
 * conn_encabezado row, builds a CFDI bean from it, checks the bean against cot_registros, and
 * hands it to the manager held in listener so that a conversion process is registered. Once a
 * document is accepted or rejected, borrarDeQueue deletes every staged row for its folioerp.
 * Before that, it copies the carta porte staging rows into their permanent tables when
 * cot_registros has no row for that folio. The connection, company list, listener and mail flag
 * setters must be called before start, because run uses all four at once. While the manager is at
 * its process limit the thread waits on the bean; while the queue is empty it animates the
 * manager's status text; any database failure leads to a disconnect, a reconnect and another try.
 */
package mx.com.telnomex;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Pattern;

import mx.com.telnomex.bean.beanEncabezadoComplemento;
import mx.com.telnomex.datos.Conexion;
import mx.com.telnomex.datos.InsertarLicencia;
import mx.com.telnomex.kernel.TelnoMexManager;
import mx.com.telnomex.kernel.TipoPooleador;
import mx.com.telnomex.kernel.bean.ArregloEmpresas;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.poleos.PoleoCfdi40;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * De forma asíncrona se lee la BD y como se encuentra un nuevo registro lo manda
 * al administrador para que registre un nuevo proceso de conversión
 *
 */
public class ConnPoleo extends Thread implements TipoPooleador
{

    /**
     * Manager that receives each bean; run also reads its running-process count, its concurrency
     * limit and its status text from it. It must be set before start.
     */
    private TelnoMexManager listener;
    private static Logger log = LogManager.getLogger();
    /**
     * Shared by this thread, the response handler, the licence inserter and the mail thread;
     * borrarDeQueue and the reconnect paths call desconectar and conectar on it.
     */
    private Conexion conexion;
    private ArregloEmpresas listaEmpresas;
    /**
     * Compared with "SI" by equals at the start of run, so it must be set before start; any other
     * value, including "si", skips the mail thread.
     */
    private String enviocorreo;
    /**
     * Set by run for the current document and read later by borrarDeQueue to decide whether the
     * payment tax and payment total tables are cleared.
     */
    private String version;

    public ConnPoleo()
    {            
    }

    /**
     * Must be called before start, since run hands the handlers to this object before its first
     * pass.
     */
    public void setListener(TelnoMexManager listener) {
        this.listener = listener;
    }

    /**
     * Wires the handlers once, then polls forever. Each pass takes the queue's first row by id,
     * builds and validates a bean, offers it to the manager, and removes the row only if the
     * document was rejected or accepted.
     */
    public void run()
    {
        // Both handlers get the same connection and are registered with the listener once, before
        // the loop starts, so every process the manager creates uses them.
        ManejadorRespuesta manejador = new ManejadorRespuesta();
        InsertarLicencia inlicencia = new InsertarLicencia();
        
        //Envío de correo
        if(enviocorreo.equals("SI")){
            // Started only when the mail flag is exactly "SI"; the response handler keeps a
            // reference to it so replies can be queued for sending.
            hiloCorreo hiloCorreo = new hiloCorreo();
            hiloCorreo.setName("Enviador_de_correos");
            hiloCorreo.setConexion(conexion);
            manejador.setHiloCorreos(hiloCorreo);
            hiloCorreo.start();
        }               
        manejador.setConexion(conexion);
        inlicencia.setConexion(conexion);
        listener.setManejadorLicencia(inlicencia);
        listener.setManejadorDeEventos(manejador);
        // sigue is never changed in this method, so the loop lasts for the life of the thread.
        boolean sigue = true;
        while(sigue)
        {
            // Runs on every pass, including after a document has been handled, so at most about
            // two queue rows are taken per second.
            dormir(500);
            try
            {
                /**
                 * Se realizará la lectura del primer renglon en orden en la tabla conn_encabezado
                 */
                ResultSet registroConnEncabezado = conexion.ejecutarSQL("select top 1 * from conn_encabezado order by id");
                BeanCFDI beanCFDI;
                // Only the lowest id is read per pass; an empty queue falls through to the status
                // update below.
                if(registroConnEncabezado.next())
                {                                          
                    try
                    {
                        // The column value replaces the default only when it can be read; a null
                        // or missing column raises an exception that is swallowed, leaving "4.0".
                        // Whatever the column says, the bean is always built by PoleoCfdi40 and
                        // marked 4.0, so this field only affects which tables borrarDeQueue
                        // clears.
                        version = "4.0";
                        try {
                          version = registroConnEncabezado.getString("version").trim();                          
                        }
                        catch (Exception e){
                        }                   
                         
                        log.info("Se procesara un documento version cfdi : "+version);                      
                        PoleoCfdi40  pol40 = new PoleoCfdi40();                        
                        // The connection and company list must be given to the builder before
                        // creaBeanCFDI40 reads the row.
                        pol40.PoleoCfdi40(conexion, listaEmpresas);
                        beanCFDI = pol40.creaBeanCFDI40(registroConnEncabezado);
                        beanCFDI.setVersion("4.0");
                    }
                    catch(Exception exception)
                    {
                        log.error("Se produjo un error al leer un documento: " + exception.getMessage(), exception);
                        // A null bean makes validaBean return false, so a row that cannot be read
                        // is removed from the queue below.
                        beanCFDI = null;
                    }
                    // A rejected, unreadable or unvalidatable document is removed from the queue
                    // here so it is not read again on every pass. Execution still continues to
                    // registraNuevoProceso with a null bean.
                    boolean valido = false;
                    try
                    {
                        valido = validaBean(beanCFDI);
                    }
                    catch(Exception exception)
                    {
                        log.error("Se produjo un error al validar un documento: " + exception.getMessage(), exception);
                    }
                    if(!valido){
                        beanCFDI = null;
                        borrarDeQueue(registroConnEncabezado);
                    }
                    // A true result means the manager took the document, so the staged rows are
                    // deleted. On false they stay, and the next pass reads the same lowest-id row
                    // again until a slot frees.
                    if (listener.registraNuevoProceso(beanCFDI)) {
                        borrarDeQueue(registroConnEncabezado);
                    }
                    else {
                    	log.info("en espera de liberar proceso ");
                    }
                    if(beanCFDI != null){
                        synchronized(beanCFDI){
                            // When the manager is at its limit, this thread blocks on the bean's
                            // monitor until some other thread calls notify on the same bean, so no
                            // new rows are read meanwhile. An interrupt is only logged, and the
                            // loop goes on.
                            if(listener.getProcesosCorriendo() >= listener.getMAX_PROCESOS_CONCURRENTES()){
                                try
                                {
                                    beanCFDI.wait();
                                } 
                                catch (InterruptedException ex)
                                {                                    
                                    log.error(ex);                                    
                                }
                            }
                        }  
                    }                  
                    // Closing the statement also closes the row, so it must come after
                    // borrarDeQueue, which still reads folioerp from it.
                    registroConnEncabezado.getStatement().close();
                    // Skips the idle status update, so a busy queue is drained without the extra
                    // one-second sleep.
                    continue;
                }
                registroConnEncabezado.getStatement().close();
                // estatus is read once, so after the text is reset to "Listo y esperando" below,
                // the dot animation begins only on the next idle pass.
                String estatus = listener.getEstatus();
                // Resets the text only when nothing is running, after a one-second pause, so a
                // busy status stays visible briefly once work ends.
                if (!(estatus.contains("Listo y esperando")) && listener.getProcesosCorriendo() == 0) {
                    dormir(1000);
                    listener.setEstatus("Listo y esperando");
                }
                if (estatus.contains("Listo y esperando")) {
                    String puntos = "";
                    // The length picks the next frame. "Listo y esperando" is 17 characters and
                    // becomes "Listo y esperando ." (19). Then 19 gives 21, 21 gives 23, 23 gives
                    // 25 and 25 gives 27. At 27 the default leaves "Listo y esperando " (18),
                    // which maps back to 19. A text that holds the phrase but has any other length
                    // also takes the default.
                    switch (estatus.length()) {
                        case 17:
                        case 18:
                            puntos = ".";
                            break;
                        case 19:
                        case 20:
                            puntos = ". .";
                            break;
                        case 21:
                        case 22:
                            puntos = ". . .";
                            break;
                        case 23:
                        case 24:
                            puntos = ". . . .";
                            break;
                        case 25:
                        case 26:
                            puntos = ". . . . .";
                            break;
                        default:
                            puntos = "";
                    }
                    
                    listener.setEstatus("Listo y esperando " + puntos);
                }
            }
            catch(Exception exception)
            {
                // Any failure in the pass, such as the queue read itself, is treated as a lost
                // connection. The code disconnects, ignores errors while doing so, and reconnects;
                // the loop then goes on regardless of whether the reconnect worked.
                try
                {
                    log.error("Se ha presentado un problema con la conexión a la base de datos y se reintentará conectar: " + exception.getMessage(), exception);
                    try
                    {
                        conexion.desconectar();
                    } 
                    catch(Exception exception2)
                    {                      
                        log.error("Se presentó un error al desconectar de la base de datos: " + exception2.getMessage(), exception2);                        
                    }
                    conexion.conectar();
                }
                catch(Exception exception2)
                {                    
                    log.error("No se logró reconectar a la base de datos: " + exception2.getMessage(), exception2);                    
                }
            }
        }
    }

    /**
     * Thread.sleep wrapper. An interrupt is logged and not raised again, and sleep clears the flag
     * when it throws, so callers continue as if the full time had passed.
     */
    private void dormir(int tiempo)
    {
        try
        {
            sleep(tiempo);
        }
        catch(InterruptedException interruptedexception)
        {        
            log.info(interruptedexception);            
        }
    }

    public void setConexion(Conexion conexion)
    {
        this.conexion = conexion;
    }

    public void setListaEmpresas(ArregloEmpresas listaEmpresas)
    {
        this.listaEmpresas = listaEmpresas;
    }

    /**
     * Removes every staged row for the document's folioerp, child tables first. It retries the
     * whole sequence without limit, waiting and reconnecting after each failure, until one full
     * pass runs without an exception, so a persistent SQL error keeps this thread here. Deletes
     * that already succeeded are simply repeated on a later pass.
     */
    private void borrarDeQueue(ResultSet registroConnEncabezado)
    {
        // Holds whether one full pass of deletes and copies ran without an exception; it is set
        // only at the very end of the try block.
        boolean exito = false;
        String q = "IF Exists(SELECT * FROM sysobjects where name='conn_impuestos') "
                    + "select 'conn_impuestos' else select 'conn_encabezado'";        
        // Yields 'conn_impuestos' when a table of that name exists, and otherwise
        // 'conn_encabezado'. It is used only to decide whether conn_impuestos is cleared, and is
        // looked up once before the retry loop.
        String tablaImpuestos = conexion.obtenerDato(q);
        String folioerp = "";
        try {
            // If folioerp cannot be read, the empty string stays and every delete below runs with
            // "" as its key.
            folioerp = registroConnEncabezado.getString("folioerp");
        }
        catch(Exception ex){
            log.error("Se presentó un error al buscar cia y folioerp: " + ex.getMessage(), ex);            
        }
        while(!exito)
        {
            try
            {
                String qt = "select * from conn_detalle where folioerp=? order by posicion";
                // Detail rows are walked first because their ids are the keys of the tax and
                // third-party child tables, which must be cleared before conn_detalle itself.
                ResultSet conceptos = consultar(qt, folioerp);
                //TERCEROS              
                while(conceptos.next()){
                    q = "delete from conn_detalle_impuesto_traslado where id_conn_detalle = ?";
                    ejecutarConParametros(q, conceptos.getString("id"));

                    q = "delete from conn_detalle_impuesto_retenido where id_conn_detalle = ?";
                    ejecutarConParametros(q, conceptos.getString("id"));
                    
                    String tct = "select * from conn_conceptos_terceros where id_conn_detalle= ?";
                    ResultSet conceptosTerceros = consultar(tct, conceptos.getString("id"));
                    // For each third-party concept, its transferred and withheld tax rows are
                    // removed before the concept row is deleted after this loop.
                    while(conceptosTerceros.next()){
                        q ="DELETE FROM conn_imp_conceptos_terceros_traslados WHERE id_conn_conceptos_terceros = ?";
                        ejecutarConParametros(q, conceptosTerceros.getString("id"));

                        q ="DELETE FROM conn_imp_conceptos_terceros_retenidos WHERE id_conn_conceptos_terceros = ?";
                        ejecutarConParametros(q, conceptosTerceros.getString("id"));
                    }
                    // consultar closes its statement on completion, so closing each result set
                    // also frees the statement.
                    conceptosTerceros.close();
                    q ="DELETE FROM conn_conceptos_terceros WHERE id_conn_detalle = ?";
                    ejecutarConParametros(q, conceptos.getString("id"));
                } //TERMINA TERCEROS
                conceptos.close();
                q = "delete from conn_pagos where folioerp = ?";
                ejecutarConParametros(q, folioerp);
                q = "delete from conn_pagos_doctorelacionados where folioerp = ?";
                ejecutarConParametros(q, folioerp);
                // Uses the version field that run set for this document; a default or "4.0" value
                // clears these two payment tables, and any other value keeps them.
                if(version.equals("4.0")){
                   q = "delete from conn_pagos_impuestos where folioErp = ?";
                   ejecutarConParametros(q, folioerp); 
                   q = "delete from conn_pagos_totales where folioErp = ?";
                   ejecutarConParametros(q, folioerp);
                }
                q = "delete from conn_impuestos_locales where folioerp = ?";
                ejecutarConParametros(q, folioerp);
                q = "delete from conn_detalle where folioerp = ?";
                ejecutarConParametros(q, folioerp);
                q = "delete from conn_encabezado where folioerp = ?";
                ejecutarConParametros(q, folioerp);
                q = "delete from conn_encabezado_impuesto_trasladado where folioerp = ?";
                ejecutarConParametros(q, folioerp);
                q = "delete from conn_encabezado_impuesto_retenido where folioerp = ?";
                ejecutarConParametros(q, folioerp);
                q = "delete from conn_cfdirelacionado where folioErp = ?";
                ejecutarConParametros(q, folioerp);
                q = "delete from conn_ine where folioerp = ?";
                ejecutarConParametros(q, folioerp);
                // conn_impuestos is touched only when the existence check above found it, so a
                // schema without that table does not make every pass fail.
                if("conn_impuestos".equalsIgnoreCase(tablaImpuestos)){
                    q = "delete from conn_impuestos where folioerp = ?";
                    ejecutarConParametros(q, folioerp);
                }
                
                // INICIA  AGREGADO CARTA PORTE 
                if(validacotregistro(folioerp)==false){
                    String query_cartaPorte = "";
                    ResultSet rs = null;
                    query_cartaPorte = "SELECT TOP 1 * FROM ubicaciones_CP WHERE folioErp=?";
                    rs = consultar(query_cartaPorte, folioerp);
                    // The delete runs only when at least one row exists for the folio; the same
                    // check guards each of the five tables below.
                    if(rs!=null && rs.next()){
                        q = "delete from ubicaciones_CP where folioerp = ?";
                        ejecutarConParametros(q, folioerp);
                    }
                    rs.close();
                    insertarubicaciones_CP(folioerp);

                    query_cartaPorte = "SELECT TOP 1 * FROM mercancias_CP WHERE folioErp=?";
                    rs = consultar(query_cartaPorte, folioerp);
                    if(rs!=null && rs.next()){
                        q = "delete from mercancias_CP where folioerp = ?";
                        ejecutarConParametros(q, folioerp);
                    }
                    rs.close();
                    
                    insertarmercancias_CP(folioerp);

                    query_cartaPorte = "SELECT TOP 1 * FROM vehiculos_CP WHERE folioErp=?";
                    rs = consultar(query_cartaPorte, folioerp);
                    if(rs!=null && rs.next()){
                        q = "delete from vehiculos_CP where folioerp = ?";
                        ejecutarConParametros(q, folioerp);
                    }
                    rs.close();
                    insertarvehiculos_CP(folioerp);

                    query_cartaPorte = "SELECT TOP 1 * FROM figuraTransporte_CP WHERE folioErp=?";
                    rs = consultar(query_cartaPorte, folioerp);
                    if(rs!=null && rs.next()){
                        q = "delete from figuraTransporte_CP where folioerp = ?";
                        ejecutarConParametros(q, folioerp);
                    }
                    rs.close();
                    insertarfiguraTransporte_CP(folioerp);

                    query_cartaPorte = "SELECT TOP 1 * FROM mercanciasdetalle_CP WHERE folioErp=?";
                    rs = consultar(query_cartaPorte, folioerp);
                    if(rs!=null && rs.next()){
                        q = "delete from mercanciasdetalle_CP where folioerp = ?";
                        ejecutarConParametros(q, folioerp);
                    }
                    rs.close();
                    insertarmercanciasdetalle_CP(folioerp);
                    
                    query_cartaPorte = "SELECT TOP 1 * FROM guiasIdentificacion_CP WHERE folioErp=?";
                    rs = consultar(query_cartaPorte, folioerp);
                    if(rs!=null && rs.next()){
                        q = "delete from guiasIdentificacion_CP where folioerp = ?";
                        ejecutarConParametros(q, folioerp);
                    }
                    rs.close();
                    insertarguiasIdentificacion_CP(folioerp);
                }
                //FIN AGREGADO CARTA PORTE 
                
                q = "delete from conn_mercancias_CP where folioerp = ?";
                // The staging carta porte tables are cleared only after the copies above, which
                // read from them. This happens whether or not the copy branch ran.
                ejecutarConParametros(q, folioerp);
                q = "delete from conn_vehiculos_CP where folioerp = ?";
                ejecutarConParametros(q, folioerp);                
                q = "delete from conn_ubicaciones_CP where folioerp = ?";
                ejecutarConParametros(q, folioerp);
                q = "delete from conn_figuraTransporte_CP where folioerp = ?";
                ejecutarConParametros(q, folioerp);
                q = "delete from conn_mercanciasdetalle_CP where folioerp = ?";
                ejecutarConParametros(q, folioerp); 
                q = "delete from conn_guiasIdentificacion_CP where folioerp = ?";
                ejecutarConParametros(q, folioerp); 
                // Reached only after every statement in the pass succeeds; an exception at any
                // step leaves exito false and the whole sequence runs again.
                exito = true;
            }
            catch(Exception ex)
            {
                log.warn(ex);
                exito = false;
                // As in run: wait, then reconnect before the next pass.
                dormir(500);
                try
                {
                    conexion.desconectar();
                }
                catch(Exception exception2)
                {
                    log.warn(exception2);
                }
                try
                {
                    conexion.conectar();
                }
                catch(Exception exception2)
                {
                    log.error("No se logró reconectar a la base de datos: " + exception2.getMessage(), exception2);
                }
            }
        }
    }
    
    /**
     * Binds each argument by position, starting at index 1. closeOnCompletion makes the statement
     * close when the returned result set is closed, so the caller owns and must close that result
     * set.
     */
    private ResultSet consultar(String sql, Object... parametros) throws SQLException {
        PreparedStatement ps = conexion.con.prepareStatement(sql);
        for (int i = 0; i < parametros.length; i++) {
            ps.setObject(i + 1, parametros[i]);
        }
        ResultSet rs = ps.executeQuery();
        ps.closeOnCompletion();
        return rs;
    }

    /**
     * For deletes and inserts; the statement is always closed by try-with-resources, and any
     * SQLException goes to the caller so borrarDeQueue can retry.
     */
    private void ejecutarConParametros(String sql, Object... parametros) throws SQLException {
        try (PreparedStatement ps = conexion.con.prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++) {
                ps.setObject(i + 1, parametros[i]);
            }
            ps.execute();
        }
    }

    /**
     * Returns the first column of the first row as text, or null when there is no row. An
     * SQLException is also logged and turned into null, so callers cannot tell a failure from an
     * empty result.
     */
    private String consultarDato(String sql, Object... parametros) {
        try (PreparedStatement ps = conexion.con.prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++) {
                ps.setObject(i + 1, parametros[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
        catch (SQLException ex) {
            log.warn("Error al obtener dato: " + ex.getMessage(), ex);
            return null;
        }
    }
    
    /**
     * True only when cot_registros has a row whose cve_cotizacion equals the folio. Any error is
     * logged and gives false, which makes borrarDeQueue run the carta porte copy.
     */
    private boolean validacotregistro(String folioerp){
        boolean existe = false;
        try {
            String query_cotregistros = "SELECT TOP 1 * FROM cot_registros WHERE cve_cotizacion=?";
            ResultSet rs_cotregistros = consultar(query_cotregistros, folioerp);
            if(rs_cotregistros!=null && rs_cotregistros.next()){
                existe = true;
            } 
            rs_cotregistros.close();
        }
        catch (Exception e){
            log.warn("Error al validar tabla cotregistro del documento " + folioerp, e);
        }
        return existe;
    }
    
    /**
     * Copies every conn_ubicaciones_CP row for the folio into ubicaciones_CP in one INSERT ...
     * SELECT, with the same column list on both sides.
     */
    public void insertarubicaciones_CP(String folioerp) throws SQLException {
        try 
        {
            // IDENTITY_INSERT lets the copy keep the staged id values, so rows in related tables
            // that refer to these ids, such as idMercancias or idFiguraTransporte, still match. An
            // error is logged and passed on, so borrarDeQueue retries the removal and keeps the
            // staged rows. The same applies to the insert methods below.
            String sqlcartaporte = "SET IDENTITY_INSERT ubicaciones_CP ON " +
                                   "insert into ubicaciones_CP(id,company,operacion,folioErp,distanciaRecorrida,tipoUbicacion,tipoEstacion,idOrigenDestino,rfc,nombre,numRegIdTrib,residenciaFiscal,fechaHora,domiciliosIguales,calle,numExt,numInt,colonia,localidad,referencia,municipio,estado,pais,codigoPostal,procesado,exitoso)" +
                                   "select id,company,operacion,folioErp,distanciaRecorrida,tipoUbicacion,tipoEstacion,idOrigenDestino,rfc,nombre,numRegIdTrib,residenciaFiscal,fechaHora,domiciliosIguales,calle,numExt,numInt,colonia,localidad,referencia,municipio,estado,pais,codigoPostal,procesado,exitoso from conn_ubicaciones_CP " +
                                   "where folioerp=?";
            ejecutarConParametros(sqlcartaporte, folioerp);
        } 
        catch (SQLException ex) 
        {
            log.warn("Error al insertar en ubicaciones_CP del documento " + folioerp, ex);
            throw ex;
        }
    }
    
    /**
     * Copies the folio's conn_mercancias_CP rows into mercancias_CP with matching columns, keeping
     * their ids.
     */
    public void insertarmercancias_CP(String folioerp) throws SQLException {
        try 
        {
            String sqlcartaporte = "SET IDENTITY_INSERT mercancias_CP ON " +
                                   "insert into mercancias_CP(id,company,operacion,folioErp,pesoBrutoTotal,unidadPeso,pesoNetoTotal,numTotalMercancias,cargoPorTasacion,totalDistRec,transpInternac,entradaSalidaMerc,viaEntradaSalida,procesado,exitoso)" +
                                   "select id,company,operacion,folioErp,pesoBrutoTotal,unidadPeso,pesoNetoTotal,numTotalMercancias,cargoPorTasacion,totalDistRec,transpInternac,entradaSalidaMerc,viaEntradaSalida,procesado,exitoso from conn_mercancias_CP " +
                                   "where folioerp=?";
            ejecutarConParametros(sqlcartaporte, folioerp);
        } 
        catch (SQLException ex) 
        {
            log.warn("Error al insertar en mercancias_CP del documento " + folioerp, ex);
            throw ex;
        }
    }
    
    /**
     * Copies the folio's conn_vehiculos_CP rows into vehiculos_CP, keeping idFiguraTransporte so
     * the link to the copied transport figures holds.
     */
    public void insertarvehiculos_CP(String folioerp) throws SQLException {
        try 
        {
            String sqlcartaporte = "SET IDENTITY_INSERT vehiculos_CP ON " +
                                   "insert into vehiculos_CP(id,company,operacion,folioErp,idFiguraTransporte,configAutotransporte,placas,anioModelo,subTipoRem1,placa1,subTipoRem2,placa2,aseguraRespCivil,polizaRespCivil,aseguraMedAmbiente,polizaMedAmbiente,aseguraCarga,polizaCarga,primaSeguro,procesado,exitoso)" +
                                   "select id,company,operacion,folioErp,idFiguraTransporte,configAutotransporte,placas,anioModelo,subTipoRem1,placa1,subTipoRem2,placa2,aseguraRespCivil,polizaRespCivil,aseguraMedAmbiente,polizaMedAmbiente,aseguraCarga,polizaCarga,primaSeguro,procesado,exitoso from conn_vehiculos_CP " +
                                   "where folioerp=?";
            ejecutarConParametros(sqlcartaporte, folioerp);
        } 
        catch (SQLException ex) 
        {
            log.warn("Error al insertar en vehiculos_CP del documento " + folioerp, ex);
            throw ex;
        }
    }
    
    /**
     * Copies the folio's conn_figuraTransporte_CP rows into figuraTransporte_CP, keeping
     * idMercancias so each figure still points to its copied goods row.
     */
    public void insertarfiguraTransporte_CP(String folioerp) throws SQLException {
        try 
        {
            String sqlcartaporte = "SET IDENTITY_INSERT figuraTransporte_CP ON " +
                                   "insert into figuraTransporte_CP(id,company,operacion,folioErp,idMercancias,cveTransporte,tipoFiguraTransporte,rfc,nombre,numLicencia,numRegIdTrib,residenciaFiscal,calle,numExt,numInt,colonia,localidad,referencia,municipio,estado,pais,codigoPostal,permSCT,numPermisoSCT,nombreAseg,numPolizaSeguro,parteTransporte,procesado,exitoso)" +
                                   "select id,company,operacion,folioErp,idMercancias,cveTransporte,tipoFiguraTransporte,rfc,nombre,numLicencia,numRegIdTrib,residenciaFiscal,calle,numExt,numInt,colonia,localidad,referencia,municipio,estado,pais,codigoPostal,permSCT,numPermisoSCT,nombreAseg,numPolizaSeguro,parteTransporte,procesado,exitoso from conn_figuraTransporte_CP " +
                                   "where folioerp=?";
            ejecutarConParametros(sqlcartaporte, folioerp);
        } 
        catch (SQLException ex) 
        {
            log.warn("Error al insertar en figuraTransporte_CP del documento " + folioerp, ex);
            throw ex;
        }
    }
    
    /**
     * Copies the folio's conn_mercanciasdetalle_CP rows into mercanciasdetalle_CP, keeping
     * idMercancias, idOrigen and idDestino. Unlike the other copies it catches and rethrows any
     * Exception, which borrarDeQueue's general catch handles the same way.
     */
    public void insertarmercanciasdetalle_CP(String folioerp) throws Exception {
        try 
        {
            String sqlcartaporte = "SET IDENTITY_INSERT mercanciasdetalle_CP ON " +
                                   "insert into mercanciasdetalle_CP(id,company,operacion,folioErp,idMercancias,bienesTransportados,descripcion,cantidad,cveUnidad,unidad,cveMaterialPeligroso,embalaje,descripEmbalaje,pesoEnKg,valorMercancia,moneda,fraccionArancelaria,UUIDComercioExt,idOrigen,idDestino,cvesTransporte,unidadPeso,presoBruto,pesoNeto,pesoTara,numPiezas,procesado,exitoso)" +
                                   "select id,company,operacion,folioErp,idMercancias,bienesTransportados,descripcion,cantidad,cveUnidad,unidad,cveMaterialPeligroso,embalaje,descripEmbalaje,pesoEnKg,valorMercancia,moneda,fraccionArancelaria,UUIDComercioExt,idOrigen,idDestino,cvesTransporte,unidadPeso,presoBruto,pesoNeto,pesoTara,numPiezas,procesado,exitoso from conn_mercanciasdetalle_CP " +
                                   "where folioerp=?";
            ejecutarConParametros(sqlcartaporte, folioerp);
        } 
        catch (Exception ex) 
        {
            log.warn("Error al insertar en mercanciasdetalle_CP del documento " + folioerp, ex);
            throw ex;
        }
    }
    
    /**
     * Copies the folio's conn_guiasIdentificacion_CP rows into guiasIdentificacion_CP, keeping
     * idMercanciasDetalle so each guide matches its copied goods detail.
     */
    public void insertarguiasIdentificacion_CP(String folioerp) throws SQLException {
        try 
        {
            String sqlcartaporte = "SET IDENTITY_INSERT guiasIdentificacion_CP ON " +
                                   "insert into guiasIdentificacion_CP(id,company,operacion,folioErp,idMercanciasDetalle,numeroGuiaIdentificacion,descripGuiaIdentificacion,pesoGuiaIdentificacion,procesado,exitoso)" +
                                   "select id,company,operacion,folioErp,idMercanciasDetalle,numeroGuiaIdentificacion,descripGuiaIdentificacion,pesoGuiaIdentificacion,procesado,exitoso from conn_guiasIdentificacion_CP " +
                                   "where folioerp=?";
            ejecutarConParametros(sqlcartaporte, folioerp);
        } 
        catch (SQLException ex) 
        {
            log.warn("Error al insertar en guiasIdentificacion_CP del documento " + folioerp, ex);
            throw ex;
        }
    }

    /**
     * Returns false for a null bean, a duplicate non-cancellation document, a cancellation without
     * a well-formed UUID, or a malformed receptor RFC. Missing bean parts raise
     * NullPointerException from the getters below, and run removes such a document. For
     * cancellations it also fills in the receptor RFC, total, stamp date, UUID and format from the
     * earlier stamped record.
     */
    private boolean validaBean(BeanCFDI beanCFDI) throws Exception {
        if (beanCFDI == null)
            return false;
        boolean retorno = true;
        int count = 0;        
        beanEncabezadoComplemento complemento = (beanEncabezadoComplemento)beanCFDI.getBeanComprobante().getBeanDatosComplementarios();
        String folioERP = complemento.getFolioErp();
        String tipoDocumento = complemento.getTipoDocumento();
        String serie = beanCFDI.getBeanComprobante().getSerie();
        String folio = beanCFDI.getBeanComprobante().getFolio();
        int cscEmisor = beanCFDI.getEmpresa().getEmisor().getCsc();
        // The values are not kept; each chained call throws when an object in the chain is null,
        // so an incomplete bean fails here.
        complemento.getEs();
        beanCFDI.getEmpresa().getEmisor().getRfc();
        beanCFDI.getEmpresa().getPropiedades().getProperty("licencia.telnomex");
        /**
         * Buscar si el documento se encuentra repetido teniendo en cuenta
         * cve_cotizacion y el csc del Emisor 
         */
        try {
            String q = "select count(*) from cot_registros where cve_cotizacion = ? and cscemisor = ?";
            // consultarDato returns null on error or when there is no row; parseInt then throws,
            // the exception is logged, and count stays 0, so the document is treated as not
            // repeated.
            count = Integer.parseInt(consultarDato(q, folioERP, cscEmisor));         
        } 
        catch (Exception e) {
            log.warn("Error al validar unicidad del documento " + folioERP, e);
        }
        // A cancellation is allowed to match an existing record, because its data is taken from
        // that earlier record below.
        if (count > 0 && !tipoDocumento.equalsIgnoreCase("CANCELACION"))
        {
            log.error("El documento "+serie+" "+folio+" se intenta duplicar");
            retorno = false;
        }
        
        /**
        * Si es cancelación busco el UUID.
        * Si es Cancelación se debe hacer el siguiente select para traer los datos
        * que son necesarios para la cancelación
        */
        
        if(tipoDocumento.equalsIgnoreCase("CANCELACION"))
        {
            // Each of the four values is fetched with its own query on the same key pair; a
            // missing value is logged and leaves the bean's field as it was.
            String consulta = "select receptorrfc from cot_registros where cve_cotizacion = ? and cscemisor = ?";
            String dato = consultarDato(consulta, folioERP, cscEmisor);
            if(dato!=null)beanCFDI.getBeanComprobante().getBeanComprobanteReceptor().setRfc(dato);
            else log.info("no se puede obtener el rfc del receptor");
            
            consulta = "select total from cot_registros where cve_cotizacion = ? and cscemisor = ?";
            dato = consultarDato(consulta, folioERP, cscEmisor);
            // A total that is not a valid decimal throws NumberFormatException out of this method;
            // run logs it and treats the document as invalid.
            if(dato!=null)beanCFDI.getBeanComprobante().setTotal(new BigDecimal(dato));
            else log.info("no se puede obtener total de la factura");
            
            String sqlFecha = "select fechatimbrado from cot_registros where cve_cotizacion = ? and cscemisor = ?";
            String fec = consultarDato(sqlFecha, folioERP, cscEmisor);
            
            if(fec!=null)
            {
                beanCFDI.setFechaTimbrado(fec);             
            }
            else log.info("La Fecha de timbrado de la cancelación está vacía");
           
            String q = "select UUID from cot_registros where cve_cotizacion = ? and cscemisor = ?";
            String obtenerDato = consultarDato(q, folioERP, cscEmisor);            
            // The space keeps the null out of Pattern.matches, which would throw on a null input,
            // and makes the check fail.
            if(obtenerDato==null) obtenerDato=" ";
            // Accepts only five hex groups of 8, 4, 4, 4 and 12 characters joined by hyphens, 36
            // characters in all. Anything else clears the UUID and rejects the cancellation.
            if(Pattern.matches("^[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}$", obtenerDato)){
                beanCFDI.setUUID(obtenerDato);
                // The format is looked up by folio alone in cotizaciones, without the emitter key,
                // and is stored even when the result is null.
                q = "select formato from cotizaciones where cve_cotizacion = ?";
                obtenerDato = consultarDato(q, folioERP);
                complemento.setFormato(obtenerDato);
            }
            else{
                beanCFDI.setUUID("");
                log.error("No se encontró el UUID del documento " + serie + " " + folio + " y no se podrá enviar petición de cancelación");
                retorno = false;
            }            
        }
        else {
            String rfc = beanCFDI.getBeanComprobante().getBeanComprobanteReceptor().getRfc();
            // Requires 3 or 4 letters (including & and Ñ), 6 digits and 3 letters or digits, so 12
            // or 13 characters. For example, "ABC" + "010101" + "XY9" (12) passes and 11
            // characters fail. A null RFC makes Pattern.matches throw, which run handles as an
            // invalid document.
            if(!Pattern.matches("^[A-Za-z&Ññ]{3,4}[0-9]{6}[A-Za-z0-9Ññ]{3}$", rfc)){
                log.error("El RFC " + rfc + " es incorrecto");
                retorno = false;
            }            
        }            
        return retorno;
    }

    /**
     * Read only at the start of run, so a change after start has no effect on whether the mail
     * thread exists.
     */
    public void setEnviaCorreo(String enviocorreo) {
        this.enviocorreo = enviocorreo;
    }
    
} /* Class */
