-- Una factura en la cola: dos conceptos con IVA, fechada una hora antes de ahora.
-- @FOLIOERP es el folio del ERP del documento (variable de la sesion).
insert into conn_encabezado (folioErp, version, tipoDocumento, prefactura, fechaDocumento, serie, folioSat, formaPago, MetodoPago, moneda, tipoCambio,
  importeSubtotal, descuento, importeTotal, TotalImpuestosTrasladados, Exportacion, regimenfiscal, rfcCliente, nombreCliente, UsoCFDI,
  RegimenFiscalReceptor, calle, numExterior, colonia, municipio, estado, pais, codigoPostal, numCliente, email, formato, nota, importeTotalEnLetras)
values (@FOLIOERP, '4.0', 'FACTURA', 0, formatdatetime(dateadd('HOUR', -1, current_timestamp), 'yyyy-MM-dd''T''HH:mm:ss'), 'A', '2', '01', 'PUE', 'MXN', 1,
  300, 0, 348, 48, '01', '601', 'XAXX010101000', 'PUBLICO EN GENERAL', 'S01',
  '616', 'REFORMA', '10', 'CENTRO', 'CUAUHTEMOC', 'CDMX', 'MEXICO', '06600', 'C-1', '', 'CARTA', 'Entrega inmediata', 'TRESCIENTOS CUARENTA Y OCHO PESOS');
insert into conn_detalle (folioErp, posicion, codigo, noidentificacion, concepto, cantidad, unidadMedida, ClaveProdServ, ClaveUnidad, ObjetoImp, precioUnitario, importePartida, Descuento, pct_iva, iva)
values (@FOLIOERP, 1, 'P1', 'P1', 'PRODUCTO UNO', 2, 'PIEZA', '01010101', 'H87', '02', 50, 100, 0, 16, 16);
insert into conn_detalle (folioErp, posicion, codigo, noidentificacion, concepto, cantidad, unidadMedida, ClaveProdServ, ClaveUnidad, ObjetoImp, precioUnitario, importePartida, Descuento, pct_iva, iva)
values (@FOLIOERP, 2, 'S1', 'S1', 'SERVICIO', 1, 'SERVICIO', '80101500', 'E48', '02', 200, 200, 0, 16, 32);
insert into conn_detalle_impuesto_traslado (id_conn_detalle, Base, Impuesto, TipoFactor, TasaoCuota, Importe)
select id, importePartida, '002', 'Tasa', '0.160000', iva from conn_detalle where folioErp = @FOLIOERP;
insert into conn_encabezado_impuesto_trasladado (folioErp, Base, impuesto, TipoFactor, TasaoCouta, Importe)
values (@FOLIOERP, 300, '002', 'Tasa', '0.160000', 48);
