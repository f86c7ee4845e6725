-- Complemento INE del documento @FOLIOERP, ya encolado con factura.sql: proceso ordinario del
-- comité estatal, una entidad con su contabilidad.
update conn_encabezado set tipoProceso = 'Ordinario', tipoComite = 'Ejecutivo Estatal' where folioErp = @FOLIOERP;
insert into conn_ine (folioErp, posicion, claveEntidad, ambito, idContabilidad) values (@FOLIOERP, 1, 'DIF', null, 12345);
