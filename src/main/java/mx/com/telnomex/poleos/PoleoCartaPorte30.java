/*
 * Builds a carta porte complement bean, version "3.0", from several database tables keyed by an
 * ERP folio. polCartaPorte must supply the connection first, because every query goes through the
 * shared conexion field. generarCartaPorte checks that a goods header row exists for the folio,
 * then loads locations and transport data, and finally goods. The goods step fans out to goods
 * lines, identification guides and transport figures, and writes permit fields back into the
 * transport data object it is handed. Each query is built by concatenating values escaped with
 * escaparSQL, and closes its own ResultSet. SQL errors are logged and rethrown.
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

public class PoleoCartaPorte30 {

	/**
	 * Shared by every method to record a SQLException, with its stack trace, just before that
	 * exception is rethrown.
	 */
	private static Logger log = LogManager.getLogger();

	/**
	 * Null until polCartaPorte runs, so calling generarCartaPorte before that fails with a
	 * NullPointerException at the first query. The object never opens or closes this connection
	 * itself.
	 */
	private Conexion conexion;

	/**
	 * Only stores the connection for later queries; calling it again replaces the one used by
	 * every later generar call.
	 */
	public void polCartaPorte(Conexion con){
		conexion = con;
	}

	// Duplica las comillas simples para usar el valor dentro de una literal SQL
	private static String escaparSQL(String valor) {
		// For example a'b becomes a''b. Null passes through unchanged, and string concatenation
		// then writes the four letters null between the quotes, so a null key matches only rows
		// holding that text.
		return valor == null ? null : valor.replace("'", "''");
	}


	/**
	 * Returns a new bean on every call, never null. It is left empty when the folio has no goods
	 * header row or when ejecutarSQL returns no ResultSet.
	 */
	public BeanComplementoCartaPorte generarCartaPorte(String folioErp) throws Exception{
		ResultSet rs = null;
		ArrayList<CartaPorteUbicaciones> aCpUbicaciones = null;
		CartaPorteMercancias cpMercancias = null;
		BeanComplementoCartaPorte cartaPorte = new BeanComplementoCartaPorte();

		try {

			// TOP 1 only tests that at least one goods header row exists; none of its columns are
			// read, and generarMercanciasCP queries the same table again in full.
			String query_mercanciasCP = "SELECT TOP 1 * FROM conn_mercancias_CP WHERE folioErp='" + escaparSQL(folioErp) + "'";
			rs = conexion.ejecutarSQL(query_mercanciasCP);

			if (rs != null && rs.next()) {
				aCpUbicaciones = generarUbicacionesCP(folioErp);
				// The transport data must exist before the goods step, because generarMercanciasCP
				// passes it to generarFiguraTransporteCP, which fills its SCT permit fields. The
				// same object is attached to the bean afterwards, so those writes are kept.
				CartaPorteDatosTransporte cpDatosTransporte = generarDatosTransporteCP(folioErp);
				cpMercancias = generarMercanciasCP(cartaPorte, cpDatosTransporte, folioErp);
				// The version is fixed here and does not depend on any column.
				cartaPorte.setVersion("3.0");
				cartaPorte.setUbicaciones(aCpUbicaciones);
				cartaPorte.setMercancias(cpMercancias);
				cartaPorte.setDatosTransporte(cpDatosTransporte);
			}

		} catch (SQLException ex) {
			// Only a SQLException is logged at this level; other exceptions from the helpers pass
			// through without this log entry.
			log.error("Se presentó un error al generarCartaPorte: "+ ex.getMessage(), ex);
			throw ex;
		} finally{
			// Runs on success and on failure. An error while closing is swallowed so that it
			// cannot replace the exception already in flight or block the return.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {/* nada */}
			}
		}
		return cartaPorte;

	}

    /**
     * Returns one location per row for the folio, in whatever order the database gives. On no rows
     * the list is empty, never null; a SQL error is logged and passed on.
     */
    private ArrayList<CartaPorteUbicaciones> generarUbicacionesCP(String folioErp) throws Exception{
		ResultSet rs = null;
		ArrayList<CartaPorteUbicaciones> aCpUbicaciones = new ArrayList<>();

		try {

			String query_ubicacionesCP = "SELECT * FROM conn_ubicaciones_CP WHERE  folioErp='" + escaparSQL(folioErp) + "'";

			rs = conexion.ejecutarSQL(query_ubicacionesCP);

			while (rs != null && rs.next()) {
				CartaPorteUbicaciones cpUbicaciones = new CartaPorteUbicaciones();

				// Every column follows the same pattern: a null column is skipped, so the bean
				// keeps whatever value it was constructed with.
				if (rs.getString("tipoEstacion") != null) {
					cpUbicaciones.setTipoEstacion(rs.getString("tipoEstacion"));
				}
				// A literal "0" counts as no distance. For example, "125" is copied, while "0"
				// leaves the distance unset.
				if (rs.getString("distanciaRecorrida") != null && !rs.getString("distanciaRecorrida").equals("0")) {
					cpUbicaciones.setDistanciaRecorrida(rs.getString("distanciaRecorrida"));
				}
				if (rs.getString("tipoUbicacion") != null) {
					// Only the exact codes "O" and "D" are mapped, to "Origen" and "Destino". Any
					// other value, including lowercase "o", leaves the type unset.
					if (rs.getString("tipoUbicacion").equals("O")) {
						cpUbicaciones.setTipoUbicacion("Origen");
					} else if (rs.getString("tipoUbicacion").equals("D")) {
						cpUbicaciones.setTipoUbicacion("Destino");
					}
				}
				if (rs.getString("idOrigenDestino") != null) {
					cpUbicaciones.setId(rs.getString("idOrigenDestino"));
				}
				if (rs.getString("rfc") != null) {
					cpUbicaciones.setRfc(rs.getString("rfc"));
				}
				if (rs.getString("nombre") != null) {
					cpUbicaciones.setNombre(rs.getString("nombre"));
				}
				if (rs.getString("fechaHora") != null) {
					cpUbicaciones.setFechaHora(rs.getString("fechaHora"));
				}
				if (rs.getString("calle") != null) {
					cpUbicaciones.setCalle(rs.getString("calle"));
				}
				if (rs.getString("numExt") != null) {
					cpUbicaciones.setNumeroExterior(rs.getString("numExt"));
				}
				if (rs.getString("numInt") != null) {
					cpUbicaciones.setNumeroInterior(rs.getString("numInt"));
				}
				if (rs.getString("colonia") != null) {
					cpUbicaciones.setColonia(rs.getString("colonia"));
				}
				if (rs.getString("localidad") != null) {
					cpUbicaciones.setLocalidad(rs.getString("localidad"));
				}
				if (rs.getString("referencia") != null) {
					cpUbicaciones.setReferencia(rs.getString("referencia"));
				}
				if (rs.getString("municipio") != null) {
					cpUbicaciones.setMunicipio(rs.getString("municipio"));
				}
				if (rs.getString("estado") != null) {
					cpUbicaciones.setEstado(rs.getString("estado"));
				}
				if (rs.getString("pais") != null) {
					cpUbicaciones.setPais(rs.getString("pais"));
				}
				if (rs.getString("codigoPostal") != null) {
					cpUbicaciones.setCodigoPostal(rs.getString("codigoPostal"));
				}
				// Every row is added, even one whose columns are all null, so the list length
				// equals the row count.
				aCpUbicaciones.add(cpUbicaciones);
			}

		} catch (SQLException ex) {
			log.error("Se presentó un error al generarUbicacionesCP: "+ ex.getMessage(), ex);
			throw ex;

		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {/* nada */}
			}
		}
		return aCpUbicaciones;
	}

	/**
	 * Fills the returned goods object and also writes into cartaPorte: total distance, the
	 * international flag and the transport figures. When several header rows match the folio, each
	 * later row overwrites the scalar fields and replaces both lists, so the last row read decides
	 * the result. With no rows, an empty goods object is returned and cartaPorte is untouched.
	 */
	private CartaPorteMercancias generarMercanciasCP(final BeanComplementoCartaPorte cartaPorte, CartaPorteDatosTransporte cpDatosTransporte, final String folioErp) throws Exception {
		ResultSet rs = null;
		CartaPorteMercancias cpMercancias = new CartaPorteMercancias();
		
		try {

			String query_mercanciasCP = "SELECT * FROM conn_mercancias_CP WHERE  folioErp='" + escaparSQL(folioErp) + "'";

			rs = conexion.ejecutarSQL(query_mercanciasCP);

			while (rs != null && rs.next()) {
				// Stays null when the id column is null; the child queries then compare against
				// the text null and normally find nothing.
				String idMercancias = null;
				if (rs.getString("id") != null) {
					idMercancias = rs.getString("id");
				}
				if (rs.getString("pesoBrutoTotal") != null) {
					cpMercancias.setPesoBrutoTotal(rs.getString("pesoBrutoTotal"));
				}
				if (rs.getString("unidadPeso") != null) {
					cpMercancias.setUnidadPeso(rs.getString("unidadPeso"));
				}
				if (rs.getString("numTotalMercancias") != null) {
					cpMercancias.setNumTotalMercancias(rs.getString("numTotalMercancias"));
				}
				// Total distancia recorrida
				if (rs.getString("totalDistRec") != null) {
					cartaPorte.setTotalDistRec(rs.getString("totalDistRec"));
				}

				// Set to "No" once per header row; this class never sets any other value.
				cartaPorte.setTranspInternac("No");
				// Goods lines are fetched by both the header id and the folio, and the list
				// replaces, rather than extends, any list set by an earlier header row.
				ArrayList<CartaPorteMercancia> aCpMercancia = generarMercanciaCP(idMercancias,folioErp);
				cpMercancias.setMercancia(aCpMercancia);

				// Besides returning the figure list, this call may set permSCT and numPermisoSCT
				// on cpDatosTransporte.
				ArrayList<CartaPorteFigurasTransporte> aCpFigurasTransporte = generarFiguraTransporteCP(cpDatosTransporte,idMercancias);
				cartaPorte.setFigurasTransporte(aCpFigurasTransporte);
			}

		} catch (SQLException ex) {
			log.error("Se presentó un error al generarMercanciasCP: "+ ex.getMessage(), ex);
			throw ex;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {/* nada */}
			}
		}
		return cpMercancias;
	}

	/**
	 * Returns one goods line per detail row. On no rows the list is empty, never null; a SQL
	 * error is logged and passed on.
	 */
	private ArrayList<CartaPorteMercancia> generarMercanciaCP(final String idMercancias, final String folioErp) throws Exception {
		ResultSet rs = null;
		ArrayList<CartaPorteMercancia> aCpMercancia = new ArrayList<>();
		
		try {
			// Both conditions must hold, so a detail row with the right header id but a different
			// folio is excluded.
			String query_mercanciasDetalleCP = "SELECT * FROM conn_mercanciasDetalle_CP WHERE  idMercancias='"+ escaparSQL(idMercancias) + "' and folioErp='"+ escaparSQL(folioErp) + "'";
			rs = conexion.ejecutarSQL(query_mercanciasDetalleCP);

			while (rs != null && rs.next()) {
				CartaPorteMercancia cpMercancia = new CartaPorteMercancia();
				String idMercanciasDetalle = null;
				if (rs.getString("id") != null) {
					idMercanciasDetalle = rs.getString("id");
				}
				if (rs.getString("bienesTransportados") != null) {
					cpMercancia.setBienesTransp(rs.getString("bienesTransportados"));
				}
				if (rs.getString("cantidad") != null) {
					cpMercancia.setCantidad(rs.getString("cantidad"));
				}
				if (rs.getString("descripcion") != null) {
					cpMercancia.setDescripcion(rs.getString("descripcion"));
				}
				if (rs.getString("cveUnidad") != null) {
					cpMercancia.setClaveUnidad(rs.getString("cveUnidad"));
				}
				if (rs.getString("unidad") != null) {
					cpMercancia.setUnidad(rs.getString("unidad"));
				}
				// Any non-null key, even an empty string, marks the line as hazardous with "Sí". A
				// null key leaves both the flag and the key unset.
				if (rs.getString("cveMaterialPeligroso") != null) {
					cpMercancia.setMaterialPeligroso("Sí");
					cpMercancia.setCveMaterialPeligroso(rs.getString("cveMaterialPeligroso"));
				}
				if (rs.getString("embalaje") != null) {
					cpMercancia.setEmbalaje(rs.getString("embalaje"));
				}
				if (rs.getString("descripEmbalaje") != null) {
					cpMercancia.setDescripEmbalaje(rs.getString("descripEmbalaje"));
				}
				if (rs.getString("pesoEnKg") != null) {
					cpMercancia.setPesoEnKg(rs.getString("pesoEnKg"));
				}
				if (rs.getString("valorMercancia") != null) {
					cpMercancia.setValorMercancia(rs.getString("valorMercancia"));
				}
				if (rs.getString("moneda") != null) {
					cpMercancia.setMoneda(rs.getString("moneda"));
				}
				// A fresh list is made for each line, so a line without a usable origin and
				// destination gets an empty list rather than null.
				ArrayList<CartaPorteCantidadTransporta> aCpCantidadTransporta = new ArrayList<>();
				// Both ids must be non-null and not "0". For example, idOrigen "0" with idDestino
				// "5" adds nothing. At most one entry is made per line, and it carries the line's
				// whole cantidad.
				if (rs.getString("idOrigen") != null && !rs.getString("idOrigen").equals("0") && rs.getString("idDestino") != null && !rs.getString("idDestino").equals("0")) {
					String cantidad = rs.getString("cantidad");
					// Unlike the fields above, cvesTransporte is copied without a null check, so
					// the entry can carry a null key.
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
				// Guides are looked up by this line's own id. A null id leads to a query against
				// the text null, which normally returns an empty list.
				ArrayList<CartaPorteGuiasIdentificacion> aCpGuiasIdentificacion = generarGuiasIdentificacionCP(idMercanciasDetalle);
				cpMercancia.setaGuiasIdentificacion(aCpGuiasIdentificacion);
				aCpMercancia.add(cpMercancia);
			}

		} catch (SQLException ex) {
			log.error("Se presentó un error al generarMercanciaCP: "+ ex.getMessage(), ex);
			throw ex;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {/* nada */}
			}
		}
		return aCpMercancia;
	}
	
	/**
	 * One guide per row of the detail. The list is empty, never null, when there are no rows; a
	 * SQL error is logged and passed on.
	 */
	private ArrayList<CartaPorteGuiasIdentificacion> generarGuiasIdentificacionCP(final String idMercanciasDetalle) throws Exception {
		ResultSet rs = null;
		ArrayList<CartaPorteGuiasIdentificacion> aCpGuiasIdentificacion = new ArrayList<>();
		
		try {
			// Filtered only by the detail id, not by folio, so guides depend entirely on detail
			// ids being unique across folios.
			String query_guiasIdentificacionCP = "SELECT * FROM conn_guiasIdentificacion_CP WHERE idMercanciasDetalle='"+ escaparSQL(idMercanciasDetalle) + "'";
			rs = conexion.ejecutarSQL(query_guiasIdentificacionCP);

			while (rs != null && rs.next()) {
				
				CartaPorteGuiasIdentificacion cpGuiasIdentificacion = new CartaPorteGuiasIdentificacion();

				if (rs.getString("numeroGuiaIdentificacion") != null) {
					cpGuiasIdentificacion.setNumeroGuiaIdentificacion(rs.getString("numeroGuiaIdentificacion"));
				}
				if (rs.getString("descripGuiaIdentificacion") != null) {
					cpGuiasIdentificacion.setDescripGuiaIdentificacion(rs.getString("descripGuiaIdentificacion"));
				}
				if (rs.getString("pesoGuiaIdentificacion") != null) {
					cpGuiasIdentificacion.setPesoGuiaIdentificacion(rs.getString("pesoGuiaIdentificacion"));
				}
				
				aCpGuiasIdentificacion.add(cpGuiasIdentificacion);
			}

		} catch (SQLException ex) {
			log.error("Se presentó un error al generarGuiasIdentificacionCP: "+ ex.getMessage(), ex);
			throw ex;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {/* nada */}
			}
		}
		return aCpGuiasIdentificacion;
	}
	
	/**
	 * Looks up a location row by its own id and returns its idOrigenDestino. The result is an
	 * empty string when no row matches, and null when the column is null. If several rows match,
	 * the last one read wins.
	 */
	private String obtenerIdOrigenCP(String idOrigen_ubicaciones) throws Exception {
		ResultSet rs = null;
		String idOrigen = "";
		try {
			String query_ubicacionesCP = "SELECT idOrigenDestino FROM conn_ubicaciones_CP WHERE  id='"+ escaparSQL(idOrigen_ubicaciones) + "'";
			rs = conexion.ejecutarSQL(query_ubicacionesCP);

			while (rs != null && rs.next()) {
				idOrigen = rs.getString("idOrigenDestino");
			}
		} catch (SQLException ex) {
			log.error("Se presentó un error al obtenerIdOrigenCP: "+ ex.getMessage(), ex);
			throw ex;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {/* nada */}
			}
		}
		return idOrigen;
	}

	/**
	 * Runs the same query as obtenerIdOrigenCP and follows the same rules: an empty string when no
	 * row matches, and the last matching row's value otherwise.
	 */
	private String obtenerIdDestinoCP(String idDestino_ubicaciones) throws Exception {
		ResultSet rs = null;
		String idDestino = "";
		
		try {
			String query_ubicacionesCP = "SELECT idOrigenDestino FROM conn_ubicaciones_CP WHERE id='"+ escaparSQL(idDestino_ubicaciones) + "'";
			rs = conexion.ejecutarSQL(query_ubicacionesCP);

			while (rs != null && rs.next()) {
				idDestino = rs.getString("idOrigenDestino");
			}

		} catch (SQLException ex) {
			log.error("Se presentó un error al obtenerIdDestinoCP: "+ ex.getMessage(), ex);
			throw ex;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {/* nada */}
			}
		}
		return idDestino;
	}

	/**
	 * Loads one figure per row for a goods header id. It also writes the SCT permit into the
	 * shared transport data. With several figures, a later non-null permit overwrites an earlier
	 * one, and a null permit leaves the previous value in place.
	 */
	private ArrayList<CartaPorteFigurasTransporte> generarFiguraTransporteCP(final CartaPorteDatosTransporte cpDatosTransporte, final String idMercancias) throws Exception {
		ResultSet rs = null;
		ArrayList<CartaPorteFigurasTransporte> aCpFigTransporte = new ArrayList<>();
		
		try {
			String query_figuraTransporteCP = "SELECT * FROM conn_figuraTransporte_CP WHERE idMercancias='"+ escaparSQL(idMercancias) + "'";
			rs = conexion.ejecutarSQL(query_figuraTransporteCP);

			while (rs != null && rs.next()) {
				CartaPorteFigurasTransporte cpFigTransporte = new CartaPorteFigurasTransporte();
				if (rs.getString("tipoFiguraTransporte") != null) {
					cpFigTransporte.setTipo(rs.getString("tipoFiguraTransporte"));
				}
				if (rs.getString("rfc") != null) {
					cpFigTransporte.setRfc(rs.getString("rfc"));
				}
				if (rs.getString("nombre") != null) {
					cpFigTransporte.setNombre(rs.getString("nombre"));
				}
				if (rs.getString("numLicencia") != null) {
					cpFigTransporte.setNumLicencia(rs.getString("numLicencia"));
				}
				if (rs.getString("calle") != null) {
					cpFigTransporte.setCalle(rs.getString("calle"));
				}
				if (rs.getString("numExt") != null) {
					cpFigTransporte.setNumeroExterior(rs.getString("numExt"));
				}
				if (rs.getString("numInt") != null) {
					cpFigTransporte.setNumeroInterior(rs.getString("numInt"));
				}
				if (rs.getString("colonia") != null) {
					cpFigTransporte.setColonia(rs.getString("colonia"));
				}
				if (rs.getString("localidad") != null) {
					cpFigTransporte.setLocalidad(rs.getString("localidad"));
				}
				if (rs.getString("referencia") != null) {
					cpFigTransporte.setReferencia(rs.getString("referencia"));
				}
				if (rs.getString("municipio") != null) {
					cpFigTransporte.setMunicipio(rs.getString("municipio"));
				}
				if (rs.getString("estado") != null) {
					cpFigTransporte.setEstado(rs.getString("estado"));
				}
				if (rs.getString("pais") != null) {
					cpFigTransporte.setPais(rs.getString("pais"));
				}
				if (rs.getString("codigoPostal") != null) {
					cpFigTransporte.setCodigoPostal(rs.getString("codigoPostal"));
				}
				if (rs.getString("parteTransporte") != null) {
					cpFigTransporte.setParteTransporte(rs.getString("parteTransporte"));
				}
				// Permiso SCT
				if (rs.getString("permSCT") != null) {
					// These values belong to the whole transport data, not to the figure being
					// built, so they are not stored on cpFigTransporte.
					cpDatosTransporte.setPermSCT(rs.getString("permSCT"));
				}
				if (rs.getString("numPermisoSCT") != null) {
					cpDatosTransporte.setNumPermisoSCT(rs.getString("numPermisoSCT"));
				}
				// Every row is added even when all of its columns are null; with no rows the list
				// is empty, not null.
				aCpFigTransporte.add(cpFigTransporte);
			}

		} catch (SQLException ex) {
			log.error("Se presentó un error al generarFiguraTransporteCP: "+ ex.getMessage(), ex);
			throw ex;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {/* nada */}
			}
		}
		return aCpFigTransporte;
	}


	/**
	 * Reads every vehicle row for the folio. Scalar fields and insurance are overwritten row by
	 * row, so the last row's values remain. Trailers accumulate across all rows. With no rows, the
	 * object is returned as constructed.
	 */
	private CartaPorteDatosTransporte generarDatosTransporteCP(final String folioErp) throws Exception {
		ResultSet rs = null;
		CartaPorteDatosTransporte cpDatosTransporte = new CartaPorteDatosTransporte();
		
		try {

			String query_vehiculosCP = "SELECT * FROM conn_vehiculos_CP WHERE folioErp='" + escaparSQL(folioErp) + "'";
			rs = conexion.ejecutarSQL(query_vehiculosCP);

			while (rs != null && rs.next()) {
				if (rs.getString("configAutotransporte") != null) {
					cpDatosTransporte.setConfigVehicular(rs.getString("configAutotransporte"));
				}
				if (rs.getString("placas") != null) {
					cpDatosTransporte.setPlacaVM(rs.getString("placas"));
				}
				if (rs.getString("anioModelo") != null) {
					cpDatosTransporte.setAnioModeloVM(rs.getString("anioModelo"));
				}
				String placa1 = rs.getString("placa1");
				String subTipoRem1 = rs.getString("subTipoRem1");
				String placa2 = rs.getString("placa2");
				String subTipoRem2 = rs.getString("subTipoRem2");

				// A trailer is added only when both its plate and its subtype are non-empty. For
				// example, placa1 "ABC" with subTipoRem1 "" is skipped. Each row adds at most two
				// trailers, appended to the list held by the transport object.
				if (placa1 != null && !placa1.isEmpty() && subTipoRem1 != null && !subTipoRem1.isEmpty()) {
					CartaPorteRemolque cartaPorteRemolque1 = new CartaPorteRemolque();
					cartaPorteRemolque1.setPlaca(placa1);
					cartaPorteRemolque1.setSubTipoRem(subTipoRem1);
					
					cpDatosTransporte.getRemolques().add(cartaPorteRemolque1);
				}

				if (placa2 != null && !placa2.isEmpty() && subTipoRem2 != null && !subTipoRem2.isEmpty()) {
					CartaPorteRemolque cartaPorteRemolque2 = new CartaPorteRemolque();
					cartaPorteRemolque2.setPlaca(placa2);
					cartaPorteRemolque2.setSubTipoRem(subTipoRem2);

					cpDatosTransporte.getRemolques().add(cartaPorteRemolque2);
				}

				// A new insurance object is made for each row and replaces the previous one. Its
				// values go through Utils.getValue without the null checks used for the fields
				// above.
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
			log.error("Se presentó un error al generarDatosTransporteCP: "+ ex.getMessage(), ex);
			throw ex;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {/* nada */}
			}

		}
		return cpDatosTransporte;
	}

}
