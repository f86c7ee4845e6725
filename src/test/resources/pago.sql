-- Un recibo de pago (CFDI tipo P, complemento Pagos 2.0) en la cola, fechado una hora antes de ahora:
-- un pago por transferencia SPEI de 348.00 que liquida una factura de 300.00 + IVA 16 %.
-- @FOLIOERP es el folio del ERP del documento (variable de la sesion).
insert into conn_encabezado (folioErp, version, tipoDocumento, prefactura, fechaDocumento, serie, folioSat, moneda,
  importeSubtotal, importeTotal, Exportacion, regimenfiscal, rfcCliente, nombreCliente, UsoCFDI, RegimenFiscalReceptor,
  calle, numExterior, colonia, municipio, estado, pais, codigoPostal, numCliente, email, formato, nota)
values (@FOLIOERP, '4.0', 'PAGOS', 0, formatdatetime(dateadd('HOUR', -1, current_timestamp), 'yyyy-MM-dd''T''HH:mm:ss'), 'A', '3', 'XXX',
  0, 0, '01', '601', 'CACX7605101P8', 'XOCHILT CASAS CHAVEZ', 'CP01', '612',
  'HIDALGO', '25', 'CENTRO', 'LEON', 'GUANAJUATO', 'MEXICO', '36257', 'C-2', '', 'CARTA', '');
insert into conn_detalle (folioErp, posicion, concepto, cantidad, ClaveProdServ, ClaveUnidad, ObjetoImp, precioUnitario, importePartida)
values (@FOLIOERP, 1, 'Pago', 1, '84111506', 'ACT', '01', 0, 0);
insert into conn_pagos (folioErp, fechapago, formadepagop, Monedap, tipocambiop, monto, numoperacion, rfcemisorctaord, ctaordenante,
  rfcemisorctaben, ctabeneficiario, tipocadpago, certpago, cadpago, sellopago)
values (@FOLIOERP, formatdatetime(dateadd('HOUR', -2, current_timestamp), 'yyyy-MM-dd''T''HH:mm:ss'), '03', 'MXN', '1', '348.00', 'SPEI-0001',
  'BSM970519DU8', '012180001234567897', 'BBA830831LJ2', '002180009876543210', '01', 'MIIBCERTIFICADOSPEI',
  '||1|FECHA|HORA|CLAVE|BANCO|348.00||', 'U0VMTE9TUEVJ');
insert into conn_pagos_doctorelacionados (folioErp, iddocumento, serie, folio, monedadr, EquivalenciaDR, numparcialidad,
  impsaldoant, imppagado, impsaldoinsoluto, ObjetoImp)
values (@FOLIOERP, '6F1A2B3C-4D5E-4F60-8A9B-0C1D2E3F4A5B', 'A', '1', 'MXN', '1', '1', '348.00', '348.00', '0.00', '02');
-- impuesto del documento relacionado (ligado al documento) y del pago (ligado al pago)
insert into conn_pagos_impuestos (conn_pagos_doctorelacionados_id, folioErp, Tipo, Base, Impuesto, TipoFactor, TasaOCuota, Importe)
select id, @FOLIOERP, 'T', '300.00', '002', 'Tasa', '0.160000', '48.00' from conn_pagos_doctorelacionados where folioErp = @FOLIOERP;
insert into conn_pagos_impuestos (conn_pagos_id, folioErp, Tipo, Base, Impuesto, TipoFactor, TasaOCuota, Importe)
select id, @FOLIOERP, 'T', '300.00', '002', 'Tasa', '0.160000', '48.00' from conn_pagos where folioErp = @FOLIOERP;
insert into conn_pagos_totales (folioErp, TotalTrasladosBaseIVA16, TotalTrasladosImpuestoIVA16, MontoTotalPagos)
values (@FOLIOERP, '300.00', '48.00', '348.00');
