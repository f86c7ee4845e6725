-- Una factura en la cola: dos conceptos con IVA y uno exento, fechada una hora antes de ahora.
-- @FOLIOERP es el folio del ERP del documento (variable de la sesion).
insert into conn_encabezado (folioErp, version, tipoDocumento, prefactura, fechaDocumento, serie, folioSat, formaPago, MetodoPago, moneda, tipoCambio,
  importeSubtotal, descuento, importeTotal, TotalImpuestosTrasladados, Exportacion, regimenfiscal, rfcCliente, nombreCliente, UsoCFDI,
  RegimenFiscalReceptor, calle, numExterior, colonia, municipio, estado, pais, codigoPostal, numCliente, email, formato, nota, importeTotalEnLetras)
values (@FOLIOERP, '4.0', 'FACTURA', 0, formatdatetime(dateadd('HOUR', -1, current_timestamp), 'yyyy-MM-dd''T''HH:mm:ss'), 'A', '2', '01', 'PUE', 'MXN', 1,
  450, 0, 498, 48, '01', '601', 'XAXX010101000', 'PUBLICO EN GENERAL', 'S01',
  '616', 'REFORMA', '10', 'CENTRO', 'CUAUHTEMOC', 'CDMX', 'MEXICO', '06600', 'C-1', '', 'CARTA', 'Entrega inmediata', 'CUATROCIENTOS NOVENTA Y OCHO PESOS');
insert into conn_detalle (folioErp, posicion, codigo, noidentificacion, concepto, cantidad, unidadMedida, ClaveProdServ, ClaveUnidad, ObjetoImp, precioUnitario, importePartida, Descuento, pct_iva, iva)
values (@FOLIOERP, 1, 'P1', 'P1', 'PRODUCTO UNO', 2, 'PIEZA', '01010101', 'H87', '02', 50, 100, 0, 16, 16);
insert into conn_detalle (folioErp, posicion, codigo, noidentificacion, concepto, cantidad, unidadMedida, ClaveProdServ, ClaveUnidad, ObjetoImp, precioUnitario, importePartida, Descuento, pct_iva, iva)
values (@FOLIOERP, 2, 'S1', 'S1', 'SERVICIO', 1, 'SERVICIO', '80101500', 'E48', '02', 200, 200, 0, 16, 32);
insert into conn_detalle (folioErp, posicion, codigo, noidentificacion, concepto, cantidad, unidadMedida, ClaveProdServ, ClaveUnidad, ObjetoImp, precioUnitario, importePartida, Descuento, pct_iva, iva)
values (@FOLIOERP, 3, 'L1', 'L1', 'LIBRO', 1, 'PIEZA', '55101500', 'H87', '02', 150, 150, 0, 0, 0);
insert into conn_detalle_impuesto_traslado (id_conn_detalle, Base, Impuesto, TipoFactor, TasaoCuota, Importe)
select id, importePartida, '002', 'Tasa', '0.160000', iva from conn_detalle where folioErp = @FOLIOERP and iva > 0;
insert into conn_detalle_impuesto_traslado (id_conn_detalle, Base, Impuesto, TipoFactor)
select id, importePartida, '002', 'Exento' from conn_detalle where folioErp = @FOLIOERP and iva = 0;
insert into conn_encabezado_impuesto_trasladado (folioErp, Base, impuesto, TipoFactor, TasaoCouta, Importe)
values (@FOLIOERP, 300, '002', 'Tasa', '0.160000', 48), (@FOLIOERP, 150, '002', 'Exento', null, null);
