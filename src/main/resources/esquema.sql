-- Esquema de la base de datos de E3000 (SQL Server).
-- Contiene todas las tablas y columnas que lee o escribe el codigo, con la ortografia exacta
-- que usa el codigo (incluidas TipoCombustibl, presoBruto, rfcprovccertif y TasaoCouta).
-- DDL simple: identificadores sin comillas, cada sentencia termina con punto y coma al final de la linea.
-- Tambien lo acepta H2 en MODE=MSSQLServer.

-- =====================================================================
-- Configuracion (Inicio, Recuperador, InsertarLicencia)
-- =====================================================================

create table emisores (
    csc int not null primary key,
    rfc varchar(100),
    nombre varchar(255),
    calle varchar(255),
    numexterior varchar(100),
    numinterior varchar(100),
    colonia varchar(255),
    localidad varchar(255),
    referencia varchar(255),
    municipio varchar(255),
    estado varchar(255),
    pais varchar(255),
    cp varchar(100),
    telefono varchar(100),
    fax varchar(100),
    correo varchar(255),
    leyenda varchar(max),
    l3000 varchar(max)
);

create table parametros (
    cscemisor int not null,
    cve_parm int not null,
    valor varchar(max),
    primary key (cscemisor, cve_parm)
);

create table certificados (
    cscemisor int not null,
    certificado varbinary(max),
    llave varbinary(max),
    pass varchar(255)
);

create table tiposcfd (
    csc int not null primary key,
    descripcioncfd varchar(255)
);

create table folios (
    csc int not null primary key,
    cscemisor int not null,
    serie varchar(100),
    folio int,
    tipocfd int,
    e_calle varchar(255),
    e_numexterior varchar(100),
    e_numinterior varchar(100),
    e_colonia varchar(255),
    e_localidad varchar(255),
    e_referencia varchar(255),
    e_municipio varchar(255),
    e_estado varchar(255),
    e_pais varchar(255),
    e_cp varchar(100)
);

create table plantillas (
    formato varchar(100) not null primary key,
    plantilla varchar(max),
    formato_checksum varchar(100)
);

-- =====================================================================
-- Cola del ERP (conn_*), leida por ConnPoleo / PoleoCfdi40 y borrada tras procesarse
-- =====================================================================

create table conn_encabezado (
    id int identity(1,1) primary key,
    folioErp varchar(100) not null,
    version varchar(100),
    versionedc varchar(100),
    cia int,
    tipoDocumento varchar(100) not null,
    tipoOperacion varchar(100),
    prefactura int,
    ede_omitir_conceptos int,
    fechaDocumento varchar(100),
    fechaCarga varchar(100),
    lugarexpedicion varchar(100),
    serie varchar(100),
    folioSat varchar(100),
    formaPago varchar(100),
    MetodoPago varchar(100),
    moneda varchar(100),
    tipoCambio numeric(18,6),
    importeSubtotal numeric(18,6),
    descuento numeric(18,6),
    motivoDescuento varchar(255),
    importeTotal numeric(18,2),
    importeTotalEnLetras varchar(255),
    importeIva numeric(18,6),
    porcentajeIva numeric(18,6),
    importeIeps numeric(18,6),
    porcentajeIeps numeric(18,6),
    importeRetencion numeric(18,6),
    porcentajeRetencion numeric(18,6),
    retencionisr numeric(18,6),
    TotalImpuestosRetenidos numeric(18,6),
    TotalImpuestosTrasladados numeric(18,6),
    implocal_total_retenciones numeric(18,6),
    implocal_total_traslados numeric(18,6),
    primpuesto varchar(100),
    prComplementHyP varchar(100),
    numctapago varchar(100),
    foliofiscalorig varchar(100),
    seriefoliofiscalorig varchar(100),
    fechafoliofiscalorig varchar(100),
    montofoliofiscalorig numeric(18,6),
    Exportacion varchar(100),
    Periodicidad varchar(100),
    Anio varchar(100),
    Mes varchar(100),
    MotivoCancelacion varchar(100),
    FolioSustitucion varchar(100),
    TipoRelacion varchar(100),
    regimenfiscal varchar(255),
    rfcCliente varchar(100),
    nombreCliente varchar(255),
    UsoCFDI varchar(100),
    ResidenciaFiscal varchar(100),
    NumRegIdTrib varchar(100),
    RegimenFiscalReceptor varchar(100),
    calle varchar(255),
    numExterior varchar(100),
    numInterior varchar(100),
    colonia varchar(255),
    localidad varchar(255),
    municipio varchar(255),
    estado varchar(255),
    pais varchar(255),
    codigoPostal varchar(100),
    numCliente varchar(100),
    contacto varchar(255),
    telefono varchar(100),
    email varchar(255),
    impresora varchar(255),
    formato varchar(100),
    login varchar(100),
    claveAddenda varchar(100),
    es varchar(100),
    claveClientePemex varchar(100),
    pos varchar(100),
    terminal varchar(100),
    nota varchar(max),
    leyenda varchar(max),
    numerodecuenta varchar(100),
    resumendecobranza varchar(max),
    saldo varchar(100),
    periodoDesde varchar(100),
    periodoHasta varchar(100),
    subTotalEDC numeric(18,6),
    totalEDC numeric(18,2),
    idContabilidad int,
    addenda varchar(max),
    Permiso varchar(100),
    tipoComite varchar(100),
    tipoProceso varchar(100)
);

create table conn_detalle (
    id int identity(1,1) primary key,
    folioErp varchar(100),
    posicion int,
    codigo varchar(100),
    noidentificacion varchar(100),
    concepto varchar(1000),
    cantidad numeric(18,6),
    unidadMedida varchar(100),
    ClaveProdServ varchar(100),
    ClaveUnidad varchar(100),
    ObjetoImp varchar(100),
    precioUnitario numeric(18,6),
    importePartida numeric(18,6),
    importePartidaEDC numeric(18,6),
    Descuento numeric(18,6),
    precioPublico numeric(18,6),
    importeTotal numeric(18,6),
    pct_ieps numeric(18,6),
    ieps numeric(18,6),
    pct_iva numeric(18,6),
    iva numeric(18,6),
    TipoCombustibl varchar(100),
    numero_permiso varchar(100),
    tipo_permiso varchar(100),
    subproducto_hyp varchar(100),
    complementoieps varchar(255),
    claveestacion varchar(255),
    numtarjeta varchar(255),
    foliooperacion varchar(100),
    fechahora varchar(100),
    rfc varchar(100),
    notaL varchar(max),
    identificador varchar(100),
    cuentapredial varchar(150),
    pedimento varchar(100),
    fechapedimento varchar(100),
    aduana varchar(255)
);

create table conn_detalle_impuesto_traslado (
    id_conn_detalle int,
    Base numeric(18,6),
    Impuesto varchar(100),
    TipoFactor varchar(100),
    TasaoCuota varchar(100),
    Importe numeric(18,6)
);

create table conn_detalle_impuesto_retenido (
    id_conn_detalle int,
    Base numeric(18,6),
    Impuesto varchar(100),
    TipoFactor varchar(100),
    TasaoCuota varchar(100),
    Importe numeric(18,6)
);

create table conn_conceptos_terceros (
    id int identity(1,1) primary key,
    id_conn_detalle int,
    rfc varchar(100),
    nombre varchar(255),
    cp varchar(100),
    regimenfiscal varchar(100)
);

create table conn_imp_conceptos_terceros_traslados (
    id_conn_conceptos_terceros int
);

create table conn_imp_conceptos_terceros_retenidos (
    id_conn_conceptos_terceros int
);

create table conn_encabezado_impuesto_trasladado (
    folioErp varchar(100),
    Base numeric(18,6),
    impuesto varchar(100),
    TipoFactor varchar(100),
    TasaoCouta varchar(100),
    Importe numeric(18,6)
);

create table conn_encabezado_impuesto_retenido (
    folioErp varchar(100),
    Impuesto varchar(100),
    Importe numeric(18,6)
);

create table conn_cfdirelacionado (
    folioErp varchar(100),
    uuid varchar(100)
);

create table conn_ine (
    folioErp varchar(100),
    posicion int,
    claveEntidad varchar(100),
    ambito varchar(100),
    idContabilidad int
);

create table conn_impuestos (
    folioErp varchar(100),
    tipo varchar(100),
    impuesto varchar(100),
    tasa numeric(18,6),
    importe numeric(18,6)
);

create table conn_impuestos_locales (
    folioErp varchar(100),
    nombre varchar(255),
    tipo varchar(100),
    impuesto varchar(255),
    tasa numeric(18,6),
    importe numeric(18,6)
);

create table conn_pagos (
    id int identity(1,1) primary key,
    folioErp varchar(100),
    fechapago varchar(100),
    formadepagop varchar(100),
    Monedap varchar(100),
    tipocambiop varchar(100),
    monto varchar(100),
    numoperacion varchar(100),
    rfcemisorctaord varchar(100),
    nombancoordext varchar(255),
    ctaordenante varchar(100),
    rfcemisorctaben varchar(100),
    ctabeneficiario varchar(100),
    tipocadpago varchar(100),
    certpago varchar(max),
    cadpago varchar(max),
    sellopago varchar(max)
);

create table conn_pagos_doctorelacionados (
    id int identity(1,1) primary key,
    folioErp varchar(100),
    iddocumento varchar(100),
    serie varchar(100),
    folio varchar(100),
    monedadr varchar(100),
    tipocambiodr varchar(100),
    metododepagodr varchar(100),
    numparcialidad varchar(100),
    impsaldoant varchar(100),
    imppagado varchar(100),
    impsaldoinsoluto varchar(100),
    ObjetoImp varchar(100),
    EquivalenciaDR varchar(100)
);

create table conn_pagos_impuestos (
    conn_pagos_id int,
    conn_pagos_doctorelacionados_id int,
    folioErp varchar(100),
    Tipo varchar(100),
    Base varchar(100),
    Impuesto varchar(100),
    TipoFactor varchar(100),
    TasaOCuota varchar(100),
    Importe varchar(100)
);

create table conn_pagos_totales (
    folioErp varchar(100),
    TotalRetencionesIVA varchar(100),
    TotalRetencionesISR varchar(100),
    TotalRetencionesIEPS varchar(100),
    TotalTrasladosBaseIVA16 varchar(100),
    TotalTrasladosImpuestoIVA16 varchar(100),
    TotalTrasladosBaseIVA8 varchar(100),
    TotalTrasladosImpuestoIVA8 varchar(100),
    TotalTrasladosBaseIVA0 varchar(100),
    TotalTrasladosImpuestoIVA0 varchar(100),
    TotalTrasladosBaseIVAExento varchar(100),
    MontoTotalPagos varchar(100)
);

-- Escrita por la aplicacion (Insertador40, InsertadorPreFac, ManejadorRespuesta), leida por el ERP.
-- estatus recibe el literal 0 y codigos del PAC entre comillas.
create table conn_estatus (
    serie varchar(100),
    folio varchar(100),
    folioerp varchar(100),
    estatus varchar(100),
    mensaje varchar(max)
);

-- =====================================================================
-- Carta porte: conn_X_CP (ERP) se copia a X_CP con la misma lista de columnas, id incluido
-- =====================================================================

create table conn_ubicaciones_CP (
    id int identity(1,1) primary key,
    company varchar(100),
    operacion varchar(100),
    folioErp varchar(100),
    distanciaRecorrida varchar(100),
    tipoUbicacion varchar(100),
    tipoEstacion varchar(100),
    idOrigenDestino varchar(100),
    rfc varchar(100),
    nombre varchar(255),
    numRegIdTrib varchar(100),
    residenciaFiscal varchar(100),
    fechaHora varchar(100),
    domiciliosIguales varchar(100),
    calle varchar(255),
    numExt varchar(100),
    numInt varchar(100),
    colonia varchar(255),
    localidad varchar(255),
    referencia varchar(255),
    municipio varchar(255),
    estado varchar(255),
    pais varchar(255),
    codigoPostal varchar(100),
    procesado int,
    exitoso int
);

create table ubicaciones_CP (
    id int identity(1,1) primary key,
    company varchar(100),
    operacion varchar(100),
    folioErp varchar(100),
    distanciaRecorrida varchar(100),
    tipoUbicacion varchar(100),
    tipoEstacion varchar(100),
    idOrigenDestino varchar(100),
    rfc varchar(100),
    nombre varchar(255),
    numRegIdTrib varchar(100),
    residenciaFiscal varchar(100),
    fechaHora varchar(100),
    domiciliosIguales varchar(100),
    calle varchar(255),
    numExt varchar(100),
    numInt varchar(100),
    colonia varchar(255),
    localidad varchar(255),
    referencia varchar(255),
    municipio varchar(255),
    estado varchar(255),
    pais varchar(255),
    codigoPostal varchar(100),
    procesado int,
    exitoso int
);

create table conn_mercancias_CP (
    id int identity(1,1) primary key,
    company varchar(100),
    operacion varchar(100),
    folioErp varchar(100),
    version varchar(100),
    pesoBrutoTotal varchar(100),
    unidadPeso varchar(100),
    pesoNetoTotal varchar(100),
    numTotalMercancias varchar(100),
    cargoPorTasacion varchar(100),
    totalDistRec varchar(100),
    transpInternac varchar(100),
    entradaSalidaMerc varchar(100),
    viaEntradaSalida varchar(100),
    procesado int,
    exitoso int
);

create table mercancias_CP (
    id int identity(1,1) primary key,
    company varchar(100),
    operacion varchar(100),
    folioErp varchar(100),
    pesoBrutoTotal varchar(100),
    unidadPeso varchar(100),
    pesoNetoTotal varchar(100),
    numTotalMercancias varchar(100),
    cargoPorTasacion varchar(100),
    totalDistRec varchar(100),
    transpInternac varchar(100),
    entradaSalidaMerc varchar(100),
    viaEntradaSalida varchar(100),
    procesado int,
    exitoso int
);

create table conn_vehiculos_CP (
    id int identity(1,1) primary key,
    company varchar(100),
    operacion varchar(100),
    folioErp varchar(100),
    idFiguraTransporte int,
    configAutotransporte varchar(100),
    placas varchar(100),
    anioModelo varchar(100),
    subTipoRem1 varchar(100),
    placa1 varchar(100),
    subTipoRem2 varchar(100),
    placa2 varchar(100),
    aseguraRespCivil varchar(255),
    polizaRespCivil varchar(100),
    aseguraMedAmbiente varchar(255),
    polizaMedAmbiente varchar(100),
    aseguraCarga varchar(255),
    polizaCarga varchar(100),
    primaSeguro varchar(100),
    procesado int,
    exitoso int
);

create table vehiculos_CP (
    id int identity(1,1) primary key,
    company varchar(100),
    operacion varchar(100),
    folioErp varchar(100),
    idFiguraTransporte int,
    configAutotransporte varchar(100),
    placas varchar(100),
    anioModelo varchar(100),
    subTipoRem1 varchar(100),
    placa1 varchar(100),
    subTipoRem2 varchar(100),
    placa2 varchar(100),
    aseguraRespCivil varchar(255),
    polizaRespCivil varchar(100),
    aseguraMedAmbiente varchar(255),
    polizaMedAmbiente varchar(100),
    aseguraCarga varchar(255),
    polizaCarga varchar(100),
    primaSeguro varchar(100),
    procesado int,
    exitoso int
);

create table conn_figuraTransporte_CP (
    id int identity(1,1) primary key,
    company varchar(100),
    operacion varchar(100),
    folioErp varchar(100),
    idMercancias int,
    cveTransporte varchar(100),
    tipoFiguraTransporte varchar(100),
    rfc varchar(100),
    nombre varchar(255),
    numLicencia varchar(100),
    numRegIdTrib varchar(100),
    residenciaFiscal varchar(100),
    calle varchar(255),
    numExt varchar(100),
    numInt varchar(100),
    colonia varchar(255),
    localidad varchar(255),
    referencia varchar(255),
    municipio varchar(255),
    estado varchar(255),
    pais varchar(255),
    codigoPostal varchar(100),
    permSCT varchar(100),
    numPermisoSCT varchar(100),
    nombreAseg varchar(255),
    numPolizaSeguro varchar(100),
    parteTransporte varchar(100),
    procesado int,
    exitoso int
);

create table figuraTransporte_CP (
    id int identity(1,1) primary key,
    company varchar(100),
    operacion varchar(100),
    folioErp varchar(100),
    idMercancias int,
    cveTransporte varchar(100),
    tipoFiguraTransporte varchar(100),
    rfc varchar(100),
    nombre varchar(255),
    numLicencia varchar(100),
    numRegIdTrib varchar(100),
    residenciaFiscal varchar(100),
    calle varchar(255),
    numExt varchar(100),
    numInt varchar(100),
    colonia varchar(255),
    localidad varchar(255),
    referencia varchar(255),
    municipio varchar(255),
    estado varchar(255),
    pais varchar(255),
    codigoPostal varchar(100),
    permSCT varchar(100),
    numPermisoSCT varchar(100),
    nombreAseg varchar(255),
    numPolizaSeguro varchar(100),
    parteTransporte varchar(100),
    procesado int,
    exitoso int
);

create table conn_mercanciasdetalle_CP (
    id int identity(1,1) primary key,
    company varchar(100),
    operacion varchar(100),
    folioErp varchar(100),
    idMercancias int,
    bienesTransportados varchar(100),
    descripcion varchar(1000),
    cantidad varchar(100),
    cveUnidad varchar(100),
    unidad varchar(100),
    cveMaterialPeligroso varchar(100),
    embalaje varchar(100),
    descripEmbalaje varchar(255),
    pesoEnKg varchar(100),
    valorMercancia varchar(100),
    moneda varchar(100),
    fraccionArancelaria varchar(100),
    UUIDComercioExt varchar(100),
    idOrigen varchar(100),
    idDestino varchar(100),
    cvesTransporte varchar(100),
    unidadPeso varchar(100),
    presoBruto varchar(100),
    pesoNeto varchar(100),
    pesoTara varchar(100),
    numPiezas varchar(100),
    procesado int,
    exitoso int
);

create table mercanciasdetalle_CP (
    id int identity(1,1) primary key,
    company varchar(100),
    operacion varchar(100),
    folioErp varchar(100),
    idMercancias int,
    bienesTransportados varchar(100),
    descripcion varchar(1000),
    cantidad varchar(100),
    cveUnidad varchar(100),
    unidad varchar(100),
    cveMaterialPeligroso varchar(100),
    embalaje varchar(100),
    descripEmbalaje varchar(255),
    pesoEnKg varchar(100),
    valorMercancia varchar(100),
    moneda varchar(100),
    fraccionArancelaria varchar(100),
    UUIDComercioExt varchar(100),
    idOrigen varchar(100),
    idDestino varchar(100),
    cvesTransporte varchar(100),
    unidadPeso varchar(100),
    presoBruto varchar(100),
    pesoNeto varchar(100),
    pesoTara varchar(100),
    numPiezas varchar(100),
    procesado int,
    exitoso int
);

create table conn_guiasIdentificacion_CP (
    id int identity(1,1) primary key,
    company varchar(100),
    operacion varchar(100),
    folioErp varchar(100),
    idMercanciasDetalle int,
    numeroGuiaIdentificacion varchar(100),
    descripGuiaIdentificacion varchar(1000),
    pesoGuiaIdentificacion varchar(100),
    procesado int,
    exitoso int
);

create table guiasIdentificacion_CP (
    id int identity(1,1) primary key,
    company varchar(100),
    operacion varchar(100),
    folioErp varchar(100),
    idMercanciasDetalle int,
    numeroGuiaIdentificacion varchar(100),
    descripGuiaIdentificacion varchar(1000),
    pesoGuiaIdentificacion varchar(100),
    procesado int,
    exitoso int
);

-- =====================================================================
-- Resultados escritos por la aplicacion
-- =====================================================================

create table cot_registros (
    id int identity(1,1) primary key,
    version varchar(100),
    serie varchar(100),
    folio int,
    fecha varchar(100),
    noaprobacion int,
    anoaprobacion varchar(100),
    formadepago varchar(100),
    nocertificado varchar(100),
    subtotal numeric(18,6),
    total numeric(18,2),
    tipodecomprobante varchar(100),
    emisorrfc varchar(100),
    emisornombre varchar(255),
    emisorcalle varchar(255),
    emisornoexterior varchar(100),
    emisornointerior varchar(100),
    emisorcolonia varchar(255),
    emisorlocalidad varchar(255),
    emisorreferencia varchar(255),
    emisormunicipio varchar(255),
    emisorestado varchar(255),
    emisorpais varchar(255),
    emisorcodigopostal varchar(100),
    expedidocalle varchar(255),
    expedidonoexterior varchar(255),
    expedidonointerior varchar(255),
    expedidocolonia varchar(255),
    expedidolocalidad varchar(255),
    expedidoreferencia varchar(255),
    expedidomunicipio varchar(255),
    expedidoestado varchar(255),
    expedidopais varchar(255),
    expedidocodigopostal varchar(100),
    receptorrfc varchar(100),
    receptornombre varchar(255),
    receptorcalle varchar(255),
    receptornoexterior varchar(100),
    receptornointerior varchar(100),
    receptorcolonia varchar(255),
    receptorlocalidad varchar(255),
    receptormunicipio varchar(255),
    receptorestado varchar(255),
    receptorpais varchar(255),
    receptorcodigopostal varchar(100),
    cve_cotizacion varchar(100),
    cadenaoriginal varchar(max),
    sellodigital varchar(max),
    xml varchar(255),
    estado char(1),
    cancelado char(1),
    enviado char(1),
    uuid varchar(100),
    fechatimbrado varchar(100),
    nocertificadosat varchar(100),
    sellosat varchar(max),
    numerocliente varchar(100),
    xml_doc nvarchar(max),
    xml_cancelado nvarchar(max),
    pdf varbinary(max),
    moneda varchar(100),
    date bigint,
    tipocomprobantedesc varchar(100),
    qrcode varchar(max),
    cscemisor int,
    rfcprovccertif varchar(100),
    exportacion varchar(100),
    periodicidad varchar(100),
    mes varchar(100),
    anio varchar(100)
);

create table cotizaciones (
    cve_cotizacion varchar(100),
    cve_cliente varchar(100),
    imp_total numeric(18,2),
    imp_tc numeric(18,6),
    ind_cotizacioncerrada char(1),
    letras varchar(255),
    imp_subtotal numeric(18,6),
    imp_iva numeric(18,6),
    imp_retencion numeric(18,6),
    pct_iva numeric(18,6),
    pct_retencion numeric(18,6),
    condpago varchar(100),
    serie varchar(100),
    folio varchar(100),
    nooperacion varchar(100),
    importeutilizado numeric(18,6),
    importedevolucion numeric(18,6),
    clavepemex varchar(100),
    es varchar(100),
    nota varchar(max),
    formato varchar(100),
    addenda varchar(max),
    leyenda varchar(max),
    observaciones varchar(max),
    saldo varchar(100),
    regimenfiscal varchar(255),
    lugarexpedicion varchar(100),
    numctapago varchar(100),
    foliofiscalorig varchar(100),
    seriefoliofiscalorig varchar(100),
    fechafoliofiscalorig varchar(100),
    montofoliofiscalorig numeric(18,6),
    retencionisr numeric(18,6),
    cscemisor int,
    descuento numeric(18,6),
    motivoDescuento varchar(255),
    idContabilidad int,
    tipoComite varchar(100),
    tipoProceso varchar(100),
    tiporelacion varchar(100),
    primpuesto varchar(100),
    NumRegIdTrib varchar(100),
    implocal_total_traslados varchar(100),
    implocal_total_retenciones varchar(100),
    prComplementHyP varchar(100)
);

-- id es identidad: Insertador40/InsertadorPreFac leen la llave generada (RETURN_GENERATED_KEYS)
-- y solo insertan impuestos y terceros del concepto si la obtienen.
create table detalle_cotizacion (
    id int identity(1,1) primary key,
    cve_cotizacion varchar(100),
    num_referencia varchar(100),
    cantidad numeric(18,6),
    precio_publico numeric(18,6),
    imp_partida numeric(18,6),
    des_comentarios_partida varchar(255),
    des_beneficios varchar(255),
    des_unidadmedida varchar(100),
    st1 numeric(18,6),
    stotal numeric(18,6),
    imp_pu numeric(18,6),
    posicion int,
    estacion varchar(255),
    sic varchar(100),
    pemex varchar(100),
    rfc varchar(100),
    numtarjeta varchar(255),
    placas varchar(100),
    fechahora varchar(100),
    txr varchar(100),
    litros varchar(100),
    pct_ieps numeric(18,6),
    ieps numeric(18,6),
    iva numeric(18,6),
    noidentificacion varchar(100),
    ia_documentoaduana varchar(100),
    ia_fecha_expedicion varchar(100),
    ia_aduana varchar(255),
    pct_iva numeric(18,6),
    cscemisor int,
    num_cuenta_predial varchar(150),
    identificador varchar(100),
    complementoieps varchar(255),
    claveprodserv varchar(100),
    claveunidad varchar(100),
    cve_csc int,
    descto numeric(18,6),
    preciopubpdf varchar(100),
    objetoimp varchar(100),
    RfcACuentaTerceros varchar(100),
    NombreACuentaTerceros varchar(255),
    RegimenFiscalACuentaTerceros varchar(100),
    DomicilioFiscalACuentaTerceros varchar(100),
    subproducto_hyp varchar(100),
    numero_permiso varchar(100),
    tipo_permiso varchar(100)
);

-- id_detalle = detalle_cotizacion.cve_csc (indice del concepto), no la llave generada.
create table detalle_cot_impuestos (
    id_detalle int,
    base varchar(100),
    impuesto varchar(100),
    tasaocuota varchar(100),
    tipofactor varchar(100),
    importe varchar(100),
    tipo char(1),
    folioerp varchar(100)
);

create table detalle_cot_terceros (
    id int identity(1,1) primary key,
    id_detalle int,
    rfc varchar(100),
    nombre varchar(255),
    calle varchar(255),
    noexterior varchar(100),
    nointerior varchar(100),
    colonia varchar(255),
    referencia varchar(255),
    localidad varchar(255),
    municipio varchar(255),
    estado varchar(255),
    pais varchar(255),
    cp varchar(100),
    folioerp varchar(100)
);

-- id_conn_conceptos_terceros guarda detalle_cot_terceros.id (0 si su insert fallo).
create table detalle_cot_impuestos_terceros (
    id_conn_conceptos_terceros int,
    tipo char(1),
    tasa varchar(100),
    impuesto varchar(100),
    importe varchar(100)
);

-- csc es el numero de cliente (conn_encabezado.numCliente = cotizaciones.cve_cliente).
create table receptores (
    csc varchar(100) not null primary key,
    rfc varchar(100),
    nombre varchar(255),
    calle varchar(255),
    numexterior varchar(100),
    numinterior varchar(100),
    colonia varchar(255),
    localidad varchar(255),
    municipio varchar(255),
    estado varchar(255),
    pais varchar(255),
    cp varchar(100),
    contacto varchar(255),
    email varchar(255),
    usocfdi varchar(100),
    regimen varchar(100),
    residenciafiscal varchar(100),
    numregidtrib varchar(100),
    addenda varchar(max)
);

create table cot_impuestos_locales (
    folioerp varchar(100),
    impuesto varchar(255),
    nombre varchar(255),
    tipo varchar(100),
    tasa numeric(18,6),
    importe numeric(18,6)
);

create table cot_ine (
    cve_cotizacion varchar(100),
    claveEntidad varchar(100),
    ambito varchar(100),
    idContabilidad int
);

create table cot_impuestos (
    folioerp varchar(100),
    tipo char(1),
    impuesto varchar(100),
    tasa varchar(100),
    importe varchar(100),
    cscemisor int
);

create table cot_cfdirelacionado (
    folioerp varchar(100),
    uuid varchar(100)
);

create table cot_pagos (
    folioerp varchar(100),
    fechapago varchar(100),
    formadepagop varchar(100),
    Monedap varchar(100),
    tipocambiop varchar(100),
    monto varchar(100),
    numoperacion varchar(100),
    rfcemisorctaord varchar(100),
    nombancoordext varchar(255),
    ctaordenante varchar(100),
    rfcemisorctaben varchar(100),
    ctabeneficiario varchar(100),
    tipocadpago varchar(100),
    certpago varchar(max),
    cadpago varchar(max),
    sellopago varchar(max)
);

-- id es identidad: InsertadorPagos20 lee la llave generada y la guarda en
-- cot_pagos_impuestos.conn_pagos_doctorelacionados_id.
create table cot_pagos_doctorelacionados (
    id int identity(1,1) primary key,
    iddocumento varchar(100),
    serie varchar(100),
    folio varchar(100),
    monedadr varchar(100),
    tipocambiodr varchar(100),
    metododepagodr varchar(100),
    numparcialidad varchar(100),
    impsaldoant varchar(100),
    imppagado varchar(100),
    impsaldoinsoluto varchar(100),
    folioerp varchar(100),
    ObjetoImp varchar(100)
);

create table cot_pagos_impuestos (
    conn_pagos_id int,
    conn_pagos_doctorelacionados_id int,
    folioErp varchar(100),
    Tipo varchar(100),
    Base varchar(100),
    Impuesto varchar(100),
    TipoFactor varchar(100),
    TasaOCuota varchar(100),
    Importe varchar(100)
);

create table cot_pagos_totales (
    folioErp varchar(100),
    TotalRetencionesIVA varchar(100),
    TotalRetencionesISR varchar(100),
    TotalRetencionesIEPS varchar(100),
    TotalTrasladosBaseIVA16 varchar(100),
    TotalTrasladosImpuestoIVA16 varchar(100),
    TotalTrasladosBaseIVA8 varchar(100),
    TotalTrasladosImpuestoIVA8 varchar(100),
    TotalTrasladosBaseIVA0 varchar(100),
    TotalTrasladosImpuestoIVA0 varchar(100),
    TotalTrasladosBaseIVAExento varchar(100),
    MontoTotalPagos varchar(100)
);

-- codigoerror recibe '3' y 205, y estatus es NULL al insertar y 1 cuando ya se mostro.
create table errores (
    serie varchar(100),
    foliosat varchar(100),
    folioerp varchar(100),
    codigoerror varchar(100),
    descripcionerror varchar(max),
    fechadocumento varchar(100),
    estatus int
);
