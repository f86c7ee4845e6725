-- Un CFDI de traslado (tipo T) con complemento Carta Porte 2.0 en la cola, fechado una hora antes de ahora:
-- el emisor lleva 10 llantas de Monterrey a Saltillo en su propio camion.
-- @FOLIOERP es el folio del ERP del documento (variable de la sesion).
insert into conn_encabezado (folioErp, version, tipoDocumento, prefactura, fechaDocumento, serie, folioSat, moneda,
  importeSubtotal, importeTotal, Exportacion, regimenfiscal, rfcCliente, nombreCliente, UsoCFDI, RegimenFiscalReceptor,
  calle, numExterior, colonia, municipio, estado, pais, codigoPostal, numCliente, email, formato, nota)
values (@FOLIOERP, '4.0', 'TRASLADO', 0, formatdatetime(dateadd('HOUR', -1, current_timestamp), 'yyyy-MM-dd''T''HH:mm:ss'), 'A', '4', 'XXX',
  0, 0, '01', '601', 'AAA010101AAA', 'EMPRESA DE EJEMPLO SA DE CV', 'S01', '601',
  'AV. CONSTITUCION', '100', 'CENTRO', 'MONTERREY', 'NUEVO LEON', 'MEXICO', '64000', 'C-3', '', 'CARTA', '');
insert into conn_detalle (folioErp, posicion, codigo, noidentificacion, concepto, cantidad, unidadMedida, ClaveProdServ, ClaveUnidad, ObjetoImp, precioUnitario, importePartida)
values (@FOLIOERP, 1, 'LL1', 'LL1', 'LLANTA 295/80 R22.5', 10, 'PIEZA', '25172504', 'H87', '01', 0, 0);
insert into conn_ubicaciones_CP (folioErp, tipoUbicacion, idOrigenDestino, rfc, nombre, fechaHora, distanciaRecorrida, calle, numExt, colonia, municipio, estado, pais, codigoPostal)
values (@FOLIOERP, 'O', 'OR000001', 'AAA010101AAA', 'EMPRESA DE EJEMPLO SA DE CV', formatdatetime(current_timestamp, 'yyyy-MM-dd''T''HH:mm:ss'), '0',
  'AV. CONSTITUCION', '100', '0001', '039', 'NLE', 'MEX', '64000');
insert into conn_ubicaciones_CP (folioErp, tipoUbicacion, idOrigenDestino, rfc, nombre, fechaHora, distanciaRecorrida, calle, numExt, colonia, municipio, estado, pais, codigoPostal)
values (@FOLIOERP, 'D', 'DE000002', 'CACX7605101P8', 'XOCHILT CASAS CHAVEZ', formatdatetime(dateadd('HOUR', 3, current_timestamp), 'yyyy-MM-dd''T''HH:mm:ss'), '85',
  'V. CARRANZA', '500', '0001', '030', 'COA', 'MEX', '25000');
insert into conn_mercancias_CP (folioErp, version, pesoBrutoTotal, unidadPeso, numTotalMercancias, totalDistRec)
values (@FOLIOERP, '2.0', '650.000', 'KGM', '1', '85');
insert into conn_mercanciasdetalle_CP (folioErp, idMercancias, bienesTransportados, descripcion, cantidad, cveUnidad, unidad, pesoEnKg,
  valorMercancia, moneda, idOrigen, idDestino, cvesTransporte)
select @FOLIOERP, id, '25172504', 'LLANTA 295/80 R22.5', '10', 'H87', 'PIEZA', '650.000', '45000.00', 'MXN', 'OR000001', 'DE000002', '01'
from conn_mercancias_CP where folioErp = @FOLIOERP;
insert into conn_guiasIdentificacion_CP (folioErp, idMercanciasDetalle, numeroGuiaIdentificacion, descripGuiaIdentificacion, pesoGuiaIdentificacion)
select @FOLIOERP, id, 'GUIA000000001', 'LLANTAS', '650.000' from conn_mercanciasdetalle_CP where folioErp = @FOLIOERP;
insert into conn_figuraTransporte_CP (folioErp, idMercancias, tipoFiguraTransporte, rfc, nombre, numLicencia, permSCT, numPermisoSCT)
select @FOLIOERP, id, '01', 'VAAM130719H60', 'MARIO VAZQUEZ ALVARADO', 'NLE0012345', 'TPAF01', '0012345678' from conn_mercancias_CP where folioErp = @FOLIOERP;
insert into conn_vehiculos_CP (folioErp, idFiguraTransporte, configAutotransporte, placas, anioModelo, aseguraRespCivil, polizaRespCivil)
select @FOLIOERP, id, 'C2', '123ABC4', '2020', 'SEGUROS DEL NORTE SA', 'RC-000123' from conn_figuraTransporte_CP where folioErp = @FOLIOERP;
