-- Solicitud de cancelación (motivo 02) del documento @FOLIOERP ya timbrado.
insert into conn_encabezado (folioErp, version, tipoDocumento, prefactura, fechaDocumento, serie, folioSat, formaPago, MetodoPago, moneda, tipoCambio,
  importeSubtotal, descuento, importeTotal, Exportacion, regimenfiscal, rfcCliente, nombreCliente, UsoCFDI, RegimenFiscalReceptor, codigoPostal,
  numCliente, email, formato, nota, MotivoCancelacion)
values (@FOLIOERP, '4.0', 'CANCELACION', 0, formatdatetime(current_timestamp, 'yyyy-MM-dd''T''HH:mm:ss'), 'A', '2', '01', 'PUE', 'MXN', 1,
  300, 0, 348, '01', '601', 'XAXX010101000', 'PUBLICO EN GENERAL', 'S01', '616', '06600', 'C-1', '', 'CARTA', '', '02');
