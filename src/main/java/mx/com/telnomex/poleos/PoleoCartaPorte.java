/*
 * Builds a BeanComplementoCartaPorte for one ERP folio by reading several conn_*_CP tables through
 * a shared Conexion and copying column values into the kernel beans. generarCartaPorte is the
 * entry point. It first checks that a conn_mercancias_CP row exists, then collects locations,
 * vehicle data and goods; the goods step fans out into per-detail queries, identification guides
 * and transport figures. The transport figures also write permit fields into the vehicle-data bean
 * built earlier, so that bean is state shared between two steps. polCartaPorte must be called
 * first to set the connection. Each ResultSet is closed in a finally block, and SQL failures are
 * logged and rethrown.
 */
package mx.com.telnomex.poleos;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import mx.com.telnomex.datos.Conexion;
import mx.com.telnomex.kernel.bean.BeanComplementoCartaPorte;
import mx.com.telnomex.kernel.bean.CartaPorteCantidadTransporta;
import mx.com.telnomex.kernel.bean.CartaPorteDatosTransporte;
import mx.com.telnomex.kernel.bean.CartaPorteFigurasTransporte;
import mx.com.telnomex.kernel.bean.CartaPorteGuiasIdentificacion;
import mx.com.telnomex.kernel.bean.CartaPorteMercancia;
import mx.com.telnomex.kernel.bean.CartaPorteMercancias;
import mx.com.telnomex.kernel.bean.CartaPorteRemolque;
import mx.com.telnomex.kernel.bean.CartaPorteSeguros;
import mx.com.telnomex.kernel.bean.CartaPorteUbicaciones;
import mx.com.telnomex.util.Utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PoleoCartaPorte {
	private static Logger log = LogManager.getLogger();
	/**
	 * Set only by polCartaPorte. Every query method reads it, so calling any of them before that
	 * setter dereferences null.
	 */
	private Conexion conexion;
		
	/**
	 * Acts as the setter for the connection despite its name: it returns nothing and builds no
	 * document.
	 */
	public void polCartaPorte(Conexion con) {
		conexion = con;
	}	

	// Duplica las comillas simples para usar el valor dentro de un literal SQL
	private static String escaparSql(String valor) {
		// For example O'Brien becomes O''Brien, so the quote no longer ends the literal that
		// callers wrap around the value; a null input comes back as null.
		return valor == null ? null : valor.replace("'", "''");
	}

	/**
	 * Returns an empty bean, not null, when the folio has no row in conn_mercancias_CP; a
	 * SQLException is logged and, like other exceptions from the helpers, propagates to the caller.
	 */
	public BeanComplementoCartaPorte generarCartaPorte(String folioErp) throws Exception {
		ResultSet rs = null;
		BeanComplementoCartaPorte cartaPorte = new BeanComplementoCartaPorte();
		try {
			// TOP 1 makes this query both an existence check and the source of the version column;
			// the full set of rows is read again in generarMercanciasCP.
			String query_mercanciasCP = "SELECT TOP 1 * FROM conn_mercancias_CP WHERE folioErp='"+escaparSql(folioErp)+"'";
			rs = conexion.ejecutarSQL(query_mercanciasCP);
				
			if (rs != null && rs.next()) {
				ArrayList<CartaPorteUbicaciones> aCpUbicaciones = generarUbicacionesCP(folioErp);
				// Must run before generarMercanciasCP, because that call passes this same object
				// down to generarFiguraTransporteCP, which fills its permSCT and numPermisoSCT
				// fields.
				CartaPorteDatosTransporte cpDatosTransporte = generarDatosTransporteCP(folioErp);
				// Besides returning the goods bean, this call sets totalDistRec, transpInternac
				// and the figure list directly on cartaPorte.
				CartaPorteMercancias cpMercancias = generarMercanciasCP(cartaPorte, cpDatosTransporte, folioErp);
				
				// The version is read from the TOP 1 row after the helpers have run their own
				// queries; rs is still positioned on that row.
				cartaPorte.setVersion(rs.getString("version"));
				cartaPorte.setUbicaciones(aCpUbicaciones);
				cartaPorte.setMercancias(cpMercancias);
				cartaPorte.setDatosTransporte(cpDatosTransporte);
			}
		} catch (SQLException ex) {
			log.error("Se presentó un error al generarCartaPorte: "+ex.getMessage(),ex);
			// Rethrowing after logging sends the failure up to the caller instead of returning a
			// half-filled bean.
			throw ex;
		} finally
		{
	      // Close failures are swallowed so they cannot replace an exception already leaving the
	      // try block, or turn a successful result into a failure.
	      try { 
	        if (rs != null)
			rs.close();} 
	     	catch(SQLException e) {
	        }
		}

		return cartaPorte;
	}
	
	/**
	 * Returns one entry per row for the folio, in the order the database yields them; an empty
	 * list if there are none. A failed query is logged and passed on.
	 */
	private ArrayList<CartaPorteUbicaciones> generarUbicacionesCP(String folioErp) throws Exception {
		ResultSet rs = null;
		ArrayList<CartaPorteUbicaciones> aCpUbicaciones = new ArrayList<CartaPorteUbicaciones>();
		
		try {
			String query_ubicacionesCP = "SELECT * FROM conn_ubicaciones_CP WHERE  folioErp='"+escaparSql(folioErp)+"'";
			rs = conexion.ejecutarSQL(query_ubicacionesCP);
			
			while ( (rs != null ) && (rs.next()) ){
				CartaPorteUbicaciones cpUbicaciones = new CartaPorteUbicaciones();
				if(rs.getString("tipoEstacion")!=null){	cpUbicaciones.setTipoEstacion(rs.getString("tipoEstacion")); }
				// A distance of exactly "0" is treated as absent and left unset; "0.0" or any
				// other text is copied as is.
				if((rs.getString("distanciaRecorrida")!=null) && ! rs.getString("distanciaRecorrida").equals("0")){	cpUbicaciones.setDistanciaRecorrida(rs.getString("distanciaRecorrida")); }
				
				// Only the codes O and D are translated, to Origen and Destino; any other code
				// leaves the location type unset.
				if(rs.getString("tipoUbicacion")!=null){	
					if(rs.getString("tipoUbicacion").equals("O")){
						cpUbicaciones.setTipoUbicacion("Origen");
					}else if(rs.getString("tipoUbicacion").equals("D")){
						cpUbicaciones.setTipoUbicacion("Destino");
					}
				}
				
				if(rs.getString("idOrigenDestino")!=null) {	cpUbicaciones.setId(rs.getString("idOrigenDestino")); }
				if(rs.getString("rfc")!=null) { cpUbicaciones.setRfc(rs.getString("rfc")); }
				if(rs.getString("nombre")!=null) { cpUbicaciones.setNombre(rs.getString("nombre")); }
				if(rs.getString("fechaHora")!=null) { cpUbicaciones.setFechaHora(rs.getString("fechaHora")); }
				if(rs.getString("calle")!=null) { cpUbicaciones.setCalle(rs.getString("calle")); }
				if(rs.getString("numExt")!=null) { cpUbicaciones.setNumeroExterior(rs.getString("numExt")); }
				if(rs.getString("numInt")!=null) { cpUbicaciones.setNumeroInterior(rs.getString("numInt")); }
				if(rs.getString("colonia")!=null) { cpUbicaciones.setColonia(rs.getString("colonia")); }
				if(rs.getString("localidad")!=null) { cpUbicaciones.setLocalidad(rs.getString("localidad")); }
				if(rs.getString("referencia")!=null) { cpUbicaciones.setReferencia(rs.getString("referencia")); }
				if(rs.getString("municipio")!=null) { cpUbicaciones.setMunicipio(rs.getString("municipio")); }
				if(rs.getString("estado")!=null) { cpUbicaciones.setEstado(rs.getString("estado")); }
				if(rs.getString("pais")!=null) { cpUbicaciones.setPais(rs.getString("pais")); }
				if(rs.getString("codigoPostal")!=null) { cpUbicaciones.setCodigoPostal(rs.getString("codigoPostal")); }
				
				aCpUbicaciones.add(cpUbicaciones);
			}
		} catch (SQLException ex) {
			log.error("Se presentó un error al generarUbicacionesCP: "+ex.getMessage(),ex);
			throw ex;
		} finally
		{
	      try { 
	        if (rs != null)
			rs.close();} 
	     	catch(SQLException e) {
	        }
		}
		
		return aCpUbicaciones;
	}
	
	/**
	 * Reads every conn_mercancias_CP row for the folio. For each row it re-applies the totals to
	 * cpMercancias and rebuilds the goods list and the figure list, so with several rows the
	 * setters last receive the final row's values. It also writes totalDistRec and transpInternac
	 * onto cartaPorte, the latter always "No". When no row matches, it returns a bean with no
	 * fields set.
	 */
	private CartaPorteMercancias generarMercanciasCP(BeanComplementoCartaPorte cartaPorte, CartaPorteDatosTransporte cpDatosTransporte, String folioErp) throws Exception {
		ResultSet rs = null;
		CartaPorteMercancias cpMercancias = new CartaPorteMercancias();
		
		try {
			String query_mercanciasCP = "SELECT * FROM conn_mercancias_CP WHERE  folioErp='"+escaparSql(folioErp)+"'";
			rs = conexion.ejecutarSQL(query_mercanciasCP);
			
			while ( (rs!=null ) && (rs.next()) ){
				// Stays null when the id column is null, and is then used as the key for both the
				// detail query and the figure query.
				String idMercancias = null;
				if(rs.getString("id")!=null){ idMercancias = rs.getString("id"); }	
				if(rs.getString("pesoBrutoTotal")!=null){ cpMercancias.setPesoBrutoTotal(rs.getString("pesoBrutoTotal")); }	
				if(rs.getString("unidadPeso")!=null){ cpMercancias.setUnidadPeso(rs.getString("unidadPeso")); }	
				if(rs.getString("numTotalMercancias")!=null){ cpMercancias.setNumTotalMercancias(rs.getString("numTotalMercancias")); }	
				if(rs.getString("totalDistRec")!=null){ cartaPorte.setTotalDistRec(rs.getString("totalDistRec")); }	
				// Set inside the loop, so it is applied only when at least one row exists, which
				// generarCartaPorte has already checked.
				cartaPorte.setTranspInternac("No");
				
				ArrayList<CartaPorteMercancia> aCpMercancia = generarMercanciaCP(idMercancias,folioErp);
				cpMercancias.setMercancia(aCpMercancia);
				
				ArrayList<CartaPorteFigurasTransporte> aCpFigurasTransporte = generarFiguraTransporteCP(cpDatosTransporte,idMercancias);
				cartaPorte.setFigurasTransporte(aCpFigurasTransporte);
			}
			
		} catch (SQLException ex) {
			log.error("Se presentó un error al generarMercanciasCP: "+ex.getMessage(),ex);
			throw ex;
		} finally
		{
	      try { 
	        if (rs != null)
			rs.close();} 
	     	catch(SQLException e) {
	        }
		}
			
		return cpMercancias;
	}
	
	/**
	 * Returns one goods entry per conn_mercanciasDetalle_CP row that matches both the header id
	 * and the folio, each with its quantity-transported list and identification guides; the list
	 * is empty when nothing matches.
	 */
	private ArrayList<CartaPorteMercancia> generarMercanciaCP(String idMercancias,String folioErp) throws Exception {
		ResultSet rs = null;
		ArrayList<CartaPorteMercancia> aCpMercancia = new ArrayList<CartaPorteMercancia>();
		
		try {
			String query_mercanciasDetalleCP = "SELECT * FROM conn_mercanciasDetalle_CP WHERE  idMercancias='"+escaparSql(idMercancias)+"' and folioErp='"+escaparSql(folioErp)+"'";
			rs = conexion.ejecutarSQL(query_mercanciasDetalleCP);
			
			while ( (rs!=null) && (rs.next()) ){
				CartaPorteMercancia cpMercancia = new CartaPorteMercancia();
				String idMercanciasDetalle = null;
				
				if(rs.getString("id")!=null){ idMercanciasDetalle = rs.getString("id"); }	
				if(rs.getString("bienesTransportados")!=null){ cpMercancia.setBienesTransp(rs.getString("bienesTransportados")); }	
				if(rs.getString("cantidad")!=null){ cpMercancia.setCantidad(rs.getString("cantidad")); }	
				if(rs.getString("descripcion")!=null){ cpMercancia.setDescripcion(rs.getString("descripcion")); }	
				if(rs.getString("cveUnidad")!=null){ cpMercancia.setClaveUnidad(rs.getString("cveUnidad")); }	
				if(rs.getString("unidad")!=null){ cpMercancia.setUnidad(rs.getString("unidad")); }	
				// The hazardous-material flag is derived: any non-null key sets it to "Sí", while
				// a null key leaves both the flag and the key unset.
				if(rs.getString("cveMaterialPeligroso")!=null){ 
					cpMercancia.setMaterialPeligroso("Sí"); 
					cpMercancia.setCveMaterialPeligroso(rs.getString("cveMaterialPeligroso")); 
				}	
				if(rs.getString("embalaje")!=null){ cpMercancia.setEmbalaje(rs.getString("embalaje")); }	
				if(rs.getString("descripEmbalaje")!=null){ cpMercancia.setDescripEmbalaje(rs.getString("descripEmbalaje")); }	
				if(rs.getString("pesoEnKg")!=null){ cpMercancia.setPesoEnKg(rs.getString("pesoEnKg")); }	
				if(rs.getString("valorMercancia")!=null){ cpMercancia.setValorMercancia(rs.getString("valorMercancia")); }	
				if(rs.getString("moneda")!=null){ cpMercancia.setMoneda(rs.getString("moneda")); }	
																								
				// The list is always created, even when empty, and holds at most one entry. For
				// example, idOrigen "3" with idDestino "7" gives one entry carrying the row's
				// cantidad and cvesTransporte; if either id is null or "0", the list stays empty.
				ArrayList<CartaPorteCantidadTransporta> aCpCantidadTransporta = new ArrayList<CartaPorteCantidadTransporta>();
				if(  (rs.getString("idOrigen")!=null) && ( ! rs.getString("idOrigen").equals("0") ) 
						&& (rs.getString("idDestino")!=null) && ( ! rs.getString("idDestino").equals("0") ) ){
					
					// Read again from the same column already copied to the goods entry, so both
					// objects carry the same quantity.
					String cantidad = rs.getString("cantidad");
					String cveTransp = rs.getString("cvesTransporte");
					String idOrigen = rs.getString("idOrigen");
					String idDestino = rs.getString("idDestino");
					CartaPorteCantidadTransporta cantidadTransporta = new CartaPorteCantidadTransporta();
					cantidadTransporta.setCantidad(cantidad);
					cantidadTransporta.setCvesTransporte(cveTransp);
					cantidadTransporta.setIDOrigen(idOrigen);
					cantidadTransporta.setIDDestino(idDestino);
					aCpCantidadTransporta.add(cantidadTransporta);
				}	
				cpMercancia.setaCantidadTransporta(aCpCantidadTransporta);
				
				// Keyed by the detail row id, which is null when that column is null.
				ArrayList<CartaPorteGuiasIdentificacion> aCpGuiasIdentificacion = generarGuiasIdentificacionCP(idMercanciasDetalle);
				cpMercancia.setaGuiasIdentificacion(aCpGuiasIdentificacion);
				aCpMercancia.add(cpMercancia);
			}
				
		} catch (SQLException ex) {
			log.error("Se presentó un error al generarMercanciaCP: "+ex.getMessage(),ex);
			throw ex;
		} finally
		{
	      try { 
	        if(rs != null)
			rs.close();} 
	     	catch(SQLException e) {
	        }
		}
		
		return aCpMercancia;
	}
	
	/**
	 * Returns the identification guides for one detail row; an empty list when there are none. A
	 * failed query is logged and passed on.
	 */
	private ArrayList<CartaPorteGuiasIdentificacion> generarGuiasIdentificacionCP(String idMercanciasDetalle) throws Exception {
		ResultSet rs = null;
		ArrayList<CartaPorteGuiasIdentificacion> aCpGuiasIdentificacion = new ArrayList<CartaPorteGuiasIdentificacion>();
		
		try {
			// Filtered only by the detail id, not by folio, unlike the detail query that produced
			// that id.
			String query_guiasIdentificacionCP = "SELECT * FROM conn_guiasIdentificacion_CP WHERE idMercanciasDetalle='"+escaparSql(idMercanciasDetalle)+"'";
			rs = conexion.ejecutarSQL(query_guiasIdentificacionCP);
				
			while ( (rs!=null) && (rs.next()) ){
				CartaPorteGuiasIdentificacion cpGuiasIdentificacion = new CartaPorteGuiasIdentificacion();
				if(rs.getString("numeroGuiaIdentificacion")!=null){ cpGuiasIdentificacion.setNumeroGuiaIdentificacion(rs.getString("numeroGuiaIdentificacion")); }	
				if(rs.getString("descripGuiaIdentificacion")!=null){ cpGuiasIdentificacion.setDescripGuiaIdentificacion(rs.getString("descripGuiaIdentificacion")); }	
				if(rs.getString("pesoGuiaIdentificacion")!=null){ cpGuiasIdentificacion.setPesoGuiaIdentificacion(rs.getString("pesoGuiaIdentificacion")); }	
				aCpGuiasIdentificacion.add(cpGuiasIdentificacion);
			}
		} catch (SQLException ex) {
			log.error("Se presentó un error al generarGuiasIdentificacionCP: "+ex.getMessage(),ex);
			throw ex;
		} finally
		{
	      try { 
	        if (rs != null)
			rs.close();} 
	     	catch(SQLException e) {
	        }
		}
		
		return aCpGuiasIdentificacion;
	}
	
	/**
	 * Looks up the idOrigenDestino of one conn_ubicaciones_CP row by its id. The result starts as
	 * an empty string and is returned as is when no row matches. If several rows match, the last
	 * one read wins, and a null column yields null.
	 */
	private String obtenerIdOrigenCP(String idOrigen_ubicaciones) throws Exception {
		ResultSet rs = null;
		String idOrigen = "";
		
		try {
			String query_ubicacionesCP = "SELECT idOrigenDestino FROM conn_ubicaciones_CP WHERE  id='"+escaparSql(idOrigen_ubicaciones)+"'";
			rs = conexion.ejecutarSQL(query_ubicacionesCP);
				
			while ( (rs!=null ) && (rs.next()) ){
				idOrigen = rs.getString("idOrigenDestino");
			}
				
		} catch (SQLException ex) {
			log.error("Se presentó un error al obtenerIdOrigenCP: "+ex.getMessage(),ex);
			throw ex;
		} finally
		{
	      try { 
	        if (rs != null)
			rs.close();} 
	     	catch(SQLException e) {
	        }
		}
		
		return idOrigen;
	}
	
	/**
	 * Same lookup as obtenerIdOrigenCP, against the same table and column; only the parameter name
	 * and the log text differ.
	 */
	private String obtenerIdDestinoCP(String idDestino_ubicaciones) throws Exception {
		ResultSet rs = null;
		String idDestino = "";
		
		try {
			String query_ubicacionesCP = "SELECT idOrigenDestino FROM conn_ubicaciones_CP WHERE id='"+escaparSql(idDestino_ubicaciones)+"'";
			rs = conexion.ejecutarSQL(query_ubicacionesCP);
				
			while ( (rs!=null) && (rs.next()) ){
				idDestino = rs.getString("idOrigenDestino");
			}
				
		} catch (SQLException ex) {
			log.error("Se presentó un error al obtenerIdDestinoCP: "+ex.getMessage(),ex);
			throw ex;
		} finally
		{
	      try { 
	        if(rs!=null)
			rs.close();} 
	     	catch(SQLException e) {
	        }
		}
		
		return idDestino;
	}
	
	/**
	 * Builds one figure per conn_figuraTransporte_CP row for the goods header id, copying address
	 * and license fields. As a side effect it writes permSCT and numPermisoSCT into the caller's
	 * cpDatosTransporte. Each non-null value overwrites the previous one, so the last row that has
	 * a value wins.
	 */
	private ArrayList<CartaPorteFigurasTransporte> generarFiguraTransporteCP(CartaPorteDatosTransporte cpDatosTransporte, String idMercancias) throws Exception {
		ResultSet rs = null;
		ArrayList<CartaPorteFigurasTransporte> aCpFigTransporte = new ArrayList<CartaPorteFigurasTransporte>();
		try {
			String query_figuraTransporteCP = "SELECT * FROM conn_figuraTransporte_CP WHERE idMercancias='"+escaparSql(idMercancias)+"'";
			rs = conexion.ejecutarSQL(query_figuraTransporteCP);
				
			while ( (rs!=null) && (rs.next()) ){
				CartaPorteFigurasTransporte cpFigTransporte = new CartaPorteFigurasTransporte();
				if(rs.getString("tipoFiguraTransporte")!=null){ cpFigTransporte.setTipo(rs.getString("tipoFiguraTransporte")); }
				if(rs.getString("rfc")!=null){ cpFigTransporte.setRfc(rs.getString("rfc")); }
				if(rs.getString("nombre")!=null){ cpFigTransporte.setNombre(rs.getString("nombre")); }
				if(rs.getString("numLicencia")!=null){ cpFigTransporte.setNumLicencia(rs.getString("numLicencia")); }
				if(rs.getString("calle")!=null){ cpFigTransporte.setCalle(rs.getString("calle")); }
				if(rs.getString("numExt")!=null){ cpFigTransporte.setNumeroExterior(rs.getString("numExt")); }
				if(rs.getString("numInt")!=null){ cpFigTransporte.setNumeroInterior(rs.getString("numInt")); }
				if(rs.getString("colonia")!=null){ cpFigTransporte.setColonia(rs.getString("colonia")); }
				if(rs.getString("localidad")!=null){ cpFigTransporte.setLocalidad(rs.getString("localidad")); }
				if(rs.getString("referencia")!=null){ cpFigTransporte.setReferencia(rs.getString("referencia")); }
				if(rs.getString("municipio")!=null){ cpFigTransporte.setMunicipio(rs.getString("municipio")); }
				if(rs.getString("estado")!=null){ cpFigTransporte.setEstado(rs.getString("estado")); }
				if(rs.getString("pais")!=null){ cpFigTransporte.setPais(rs.getString("pais")); }
				if(rs.getString("codigoPostal")!=null){ cpFigTransporte.setCodigoPostal(rs.getString("codigoPostal")); }
				if(rs.getString("parteTransporte")!=null){ cpFigTransporte.setParteTransporte(rs.getString("parteTransporte")); }
				
				// These two fields belong to the vehicle data rather than to the figure, which is
				// why cpDatosTransporte is passed in instead of being created here.
				if(rs.getString("permSCT")!=null){ cpDatosTransporte.setPermSCT(rs.getString("permSCT")); }
				if(rs.getString("numPermisoSCT")!=null){ cpDatosTransporte.setNumPermisoSCT(rs.getString("numPermisoSCT")); }
				
				aCpFigTransporte.add(cpFigTransporte);
			}
			
		} catch (SQLException ex) {
			log.error("Se presentó un error al generarFiguraTransporteCP: "+ex.getMessage(),ex);
			throw ex;
		} finally
		{
	      try { 
	        if (rs != null)
			rs.close();} 
	     	catch(SQLException e) {
	        }
		}
		return aCpFigTransporte;
	}
	
	/**
	 * Reads the conn_vehiculos_CP rows for the folio into one transport-data bean. Each row
	 * overwrites the scalar vehicle fields and the insurance bean, but trailers are appended, so
	 * two rows that each have both trailers yield four entries. When no row matches, the bean
	 * keeps whatever its constructor set.
	 */
	private CartaPorteDatosTransporte generarDatosTransporteCP(String folioErp) throws Exception {
		ResultSet rs = null;
		CartaPorteDatosTransporte cpDatosTransporte = new CartaPorteDatosTransporte();
		try {
			String query_vehiculosCP = "SELECT * FROM conn_vehiculos_CP WHERE folioErp='"+escaparSql(folioErp)+"'";
			rs = conexion.ejecutarSQL(query_vehiculosCP);
				
			while ((rs != null) && (rs.next())) {
			    if (rs.getString("configAutotransporte") != null) {
			        cpDatosTransporte.setConfigVehicular(rs.getString("configAutotransporte"));
			    }
			    if (rs.getString("placas") != null) {
			        cpDatosTransporte.setPlacaVM(rs.getString("placas"));
			    }
			    if (rs.getString("anioModelo") != null) {
			        cpDatosTransporte.setAnioModeloVM(rs.getString("anioModelo"));
			    }

			    // Remolques
			    String placa1 = rs.getString("placa1");
			    String subTipoRem1 = rs.getString("subTipoRem1");
			    String placa2 = rs.getString("placa2");
			    String subTipoRem2 = rs.getString("subTipoRem2");


			    // A trailer is added only when both its plate and subtype are non-null and
			    // non-empty. For example, placa1 "ABC" with subTipoRem1 "" adds no first trailer,
			    // and the second slot is checked independently.
			    if ((placa1 != null && !placa1.isEmpty()) && (subTipoRem1 != null && !subTipoRem1.isEmpty())) {
			        CartaPorteRemolque cartaPorteRemolque1 = new CartaPorteRemolque();
			        cartaPorteRemolque1.setPlaca(placa1);
			        cartaPorteRemolque1.setSubTipoRem(subTipoRem1);
			        cpDatosTransporte.getRemolques().add(cartaPorteRemolque1);
			    }
			    if ((placa2 != null && !placa2.isEmpty()) && (subTipoRem2 != null && !subTipoRem2.isEmpty())) {
			        CartaPorteRemolque cartaPorteRemolque2 = new CartaPorteRemolque();
			        cartaPorteRemolque2.setPlaca(placa2);
			        cartaPorteRemolque2.setSubTipoRem(subTipoRem2);
			        cpDatosTransporte.getRemolques().add(cartaPorteRemolque2);
			    }
			    // A new insurance bean is built for each row, and every column goes through
			    // Utils.getValue rather than the null checks used above; the last row's insurance
			    // replaces any earlier one.
			    CartaPorteSeguros cpSeguros = new CartaPorteSeguros();
			    cpSeguros.setAseguraRespCivil(Utils.getValue(rs.getString("aseguraRespCivil")));
			    cpSeguros.setPolizaRespCivil(Utils.getValue(rs.getString("polizaRespCivil")));
			    cpSeguros.setAseguraMedAmbiente(Utils.getValue(rs.getString("aseguraMedAmbiente")));
			    cpSeguros.setPolizaMedAmbiente(Utils.getValue(rs.getString("polizaMedAmbiente")));
			    cpSeguros.setAseguraCarga(Utils.getValue(rs.getString("aseguraCarga")));
			    cpSeguros.setPolizaCarga(Utils.getValue(rs.getString("polizaCarga")));
			    cpSeguros.setPrimaSeguro(Utils.getValue(rs.getString("primaSeguro")));
			    cpDatosTransporte.setSeguros(cpSeguros);
			}

		} catch (SQLException ex) {
			log.error("Se presentó un error al generarDatosTransporteCP: "+ex.getMessage(),ex);
			throw ex;
		} finally
		{
	      try { 
	        if(rs != null)
			rs.close();} 
	     	catch(SQLException e) {
	        }
		}
		// The same object is later handed to generarMercanciasCP, which may still add permit
		// fields to it.
		return cpDatosTransporte;
	}
}
