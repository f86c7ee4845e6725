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
    rfc varchar(20),
    nombre varchar(255),
    calle varchar(255),
    numexterior varchar(50),
    numinterior varchar(50),
    colonia varchar(255),
    localidad varchar(255),
    referencia varchar(255),
    municipio varchar(255),
    estado varchar(255),
    pais varchar(255),
    cp varchar(10),
    telefono varchar(50),
    fax varchar(50),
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
    serie varchar(25),
    folio int,
    tipocfd int,
    e_calle varchar(255),
    e_numexterior varchar(50),
    e_numinterior varchar(50),
    e_colonia varchar(255),
    e_localidad varchar(255),
    e_referencia varchar(255),
    e_municipio varchar(255),
    e_estado varchar(255),
    e_pais varchar(255),
    e_cp varchar(10)
);

create table plantillas (
    formato varchar(100) not null primary key,
    plantilla varchar(max),
    formato_checksum varchar(32)
);

-- =====================================================================
-- Cola del ERP (conn_*), leida por ConnPoleo / PoleoCfdi40 y borrada tras procesarse
-- =====================================================================

create table conn_encabezado (
    id int identity(1,1) primary key,
    folioErp varchar(100) not null,
    version varchar(10),
    versionedc varchar(10),
    cia int,
    tipoDocumento varchar(100) not null,
    tipoOperacion varchar(50),
    prefactura int,
    ede_omitir_conceptos int,
    fechaDocumento varchar(30),
    fechaCarga varchar(30),
    lugarexpedicion varchar(10),
    serie varchar(25),
    folioSat varchar(50),
    formaPago varchar(10),
    MetodoPago varchar(10),
    moneda varchar(10),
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
    primpuesto varchar(50),
    prComplementHyP varchar(50),
    numctapago varchar(50),
    foliofiscalorig varchar(50),
    seriefoliofiscalorig varchar(25),
    fechafoliofiscalorig varchar(30),
    montofoliofiscalorig numeric(18,6),
    Exportacion varchar(10),
    Periodicidad varchar(10),
    Anio varchar(10),
    Mes varchar(10),
    MotivoCancelacion varchar(10),
    FolioSustitucion varchar(100),
    TipoRelacion varchar(10),
    regimenfiscal varchar(255),
    rfcCliente varchar(20),
    nombreCliente varchar(255),
    UsoCFDI varchar(10),
    ResidenciaFiscal varchar(10),
    NumRegIdTrib varchar(50),
    RegimenFiscalReceptor varchar(10),
    calle varchar(255),
    numExterior varchar(50),
    numInterior varchar(50),
    colonia varchar(255),
    localidad varchar(255),
    municipio varchar(255),
    estado varchar(255),
    pais varchar(255),
    codigoPostal varchar(10),
    numCliente varchar(50),
    contacto varchar(255),
    telefono varchar(50),
    email varchar(255),
    impresora varchar(255),
    formato varchar(100),
    login varchar(100),
    claveAddenda varchar(50),
    es varchar(50),
    claveClientePemex varchar(50),
    pos varchar(50),
    terminal varchar(50),
    nota varchar(max),
    leyenda varchar(max),
    numerodecuenta varchar(50),
    resumendecobranza varchar(max),
    saldo varchar(50),
    periodoDesde varchar(30),
    periodoHasta varchar(30),
    subTotalEDC numeric(18,6),
    totalEDC numeric(18,2),
    idContabilidad int,
    addenda varchar(max),
    Permiso varchar(100),
    tipoComite varchar(50),
    tipoProceso varchar(50)
);

create table conn_detalle (
    id int identity(1,1) primary key,
    folioErp varchar(100),
    posicion int,
    codigo varchar(100),
    noidentificacion varchar(100),
    concepto varchar(1000),
    cantidad numeric(18,6),
    unidadMedida varchar(50),
    ClaveProdServ varchar(10),
    ClaveUnidad varchar(10),
    ObjetoImp varchar(10),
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
    TipoCombustibl varchar(50),
    numero_permiso varchar(100),
    tipo_permiso varchar(50),
    subproducto_hyp varchar(50),
    complementoieps varchar(255),
    claveestacion varchar(255),
    numtarjeta varchar(255),
    foliooperacion varchar(100),
    fechahora varchar(30),
    rfc varchar(20),
    notaL varchar(max),
    identificador varchar(100),
    cuentapredial varchar(150),
    pedimento varchar(50),
    fechapedimento varchar(30),
    aduana varchar(255)
);

create table conn_detalle_impuesto_traslado (
    id_conn_detalle int,
    Base numeric(18,6),
    Impuesto varchar(10),
    TipoFactor varchar(10),
    TasaoCuota varchar(20),
    Importe numeric(18,6)
);

create table conn_detalle_impuesto_retenido (
    id_conn_detalle int,
    Base numeric(18,6),
    Impuesto varchar(10),
    TipoFactor varchar(10),
    TasaoCuota varchar(20),
    Importe numeric(18,6)
);

create table conn_conceptos_terceros (
    id int identity(1,1) primary key,
    id_conn_detalle int,
    rfc varchar(20),
    nombre varchar(255),
    cp varchar(10),
    regimenfiscal varchar(10)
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
    impuesto varchar(10),
    TipoFactor varchar(10),
    TasaoCouta varchar(20),
    Importe numeric(18,6)
);

create table conn_encabezado_impuesto_retenido (
    folioErp varchar(100),
    Impuesto varchar(10),
    Importe numeric(18,6)
);

create table conn_cfdirelacionado (
    folioErp varchar(100),
    uuid varchar(50)
);

create table conn_ine (
    folioErp varchar(100),
    posicion int,
    claveEntidad varchar(10),
    ambito varchar(20),
    idContabilidad int
);

create table conn_impuestos (
    folioErp varchar(100),
    tipo varchar(20),
    impuesto varchar(20),
    tasa numeric(18,6),
    importe numeric(18,6)
);

create table conn_impuestos_locales (
    folioErp varchar(100),
    nombre varchar(255),
    tipo varchar(20),
    impuesto varchar(255),
    tasa numeric(18,6),
    importe numeric(18,6)
);

create table conn_pagos (
    id int identity(1,1) primary key,
    folioErp varchar(100),
    fechapago varchar(30),
    formadepagop varchar(10),
    Monedap varchar(10),
    tipocambiop varchar(30),
    monto varchar(30),
    numoperacion varchar(100),
    rfcemisorctaord varchar(20),
    nombancoordext varchar(255),
    ctaordenante varchar(50),
    rfcemisorctaben varchar(20),
    ctabeneficiario varchar(50),
    tipocadpago varchar(10),
    certpago varchar(max),
    cadpago varchar(max),
    sellopago varchar(max)
);

create table conn_pagos_doctorelacionados (
    id int identity(1,1) primary key,
    folioErp varchar(100),
    iddocumento varchar(50),
    serie varchar(25),
    folio varchar(50),
    monedadr varchar(10),
    tipocambiodr varchar(30),
    metododepagodr varchar(10),
    numparcialidad varchar(10),
    impsaldoant varchar(30),
    imppagado varchar(30),
    impsaldoinsoluto varchar(30),
    ObjetoImp varchar(10),
    EquivalenciaDR varchar(30)
);

create table conn_pagos_impuestos (
    conn_pagos_id int,
    conn_pagos_doctorelacionados_id int,
    folioErp varchar(100),
    Tipo varchar(20),
    Base varchar(30),
    Impuesto varchar(10),
    TipoFactor varchar(10),
    TasaOCuota varchar(20),
    Importe varchar(30)
);

create table conn_pagos_totales (
    folioErp varchar(100),
    TotalRetencionesIVA varchar(30),
    TotalRetencionesISR varchar(30),
    TotalRetencionesIEPS varchar(30),
    TotalTrasladosBaseIVA16 varchar(30),
    TotalTrasladosImpuestoIVA16 varchar(30),
    TotalTrasladosBaseIVA8 varchar(30),
    TotalTrasladosImpuestoIVA8 varchar(30),
    TotalTrasladosBaseIVA0 varchar(30),
    TotalTrasladosImpuestoIVA0 varchar(30),
    TotalTrasladosBaseIVAExento varchar(30),
    MontoTotalPagos varchar(30)
);

-- Escrita por la aplicacion (Insertador40, InsertadorPreFac, ManejadorRespuesta), leida por el ERP.
-- estatus recibe el literal 0 y codigos del PAC entre comillas.
create table conn_estatus (
    serie varchar(25),
    folio varchar(50),
    folioerp varchar(100),
    estatus varchar(20),
    mensaje varchar(max)
);

-- =====================================================================
-- Carta porte: conn_X_CP (ERP) se copia a X_CP con la misma lista de columnas, id incluido
-- =====================================================================

create table conn_ubicaciones_CP (
    id int identity(1,1) primary key,
    company varchar(50),
    operacion varchar(50),
    folioErp varchar(100),
    distanciaRecorrida varchar(30),
    tipoUbicacion varchar(20),
    tipoEstacion varchar(10),
    idOrigenDestino varchar(20),
    rfc varchar(20),
    nombre varchar(255),
    numRegIdTrib varchar(50),
    residenciaFiscal varchar(10),
    fechaHora varchar(30),
    domiciliosIguales varchar(10),
    calle varchar(255),
    numExt varchar(50),
    numInt varchar(50),
    colonia varchar(255),
    localidad varchar(255),
    referencia varchar(255),
    municipio varchar(255),
    estado varchar(255),
    pais varchar(255),
    codigoPostal varchar(10),
    procesado int,
    exitoso int
);

create table ubicaciones_CP (
    id int identity(1,1) primary key,
    company varchar(50),
    operacion varchar(50),
    folioErp varchar(100),
    distanciaRecorrida varchar(30),
    tipoUbicacion varchar(20),
    tipoEstacion varchar(10),
    idOrigenDestino varchar(20),
    rfc varchar(20),
    nombre varchar(255),
    numRegIdTrib varchar(50),
    residenciaFiscal varchar(10),
    fechaHora varchar(30),
    domiciliosIguales varchar(10),
    calle varchar(255),
    numExt varchar(50),
    numInt varchar(50),
    colonia varchar(255),
    localidad varchar(255),
    referencia varchar(255),
    municipio varchar(255),
    estado varchar(255),
    pais varchar(255),
    codigoPostal varchar(10),
    procesado int,
    exitoso int
);

create table conn_mercancias_CP (
    id int identity(1,1) primary key,
    company varchar(50),
    operacion varchar(50),
    folioErp varchar(100),
    version varchar(10),
    pesoBrutoTotal varchar(30),
    unidadPeso varchar(10),
    pesoNetoTotal varchar(30),
    numTotalMercancias varchar(10),
    cargoPorTasacion varchar(30),
    totalDistRec varchar(30),
    transpInternac varchar(10),
    entradaSalidaMerc varchar(20),
    viaEntradaSalida varchar(10),
    procesado int,
    exitoso int
);

create table mercancias_CP (
    id int identity(1,1) primary key,
    company varchar(50),
    operacion varchar(50),
    folioErp varchar(100),
    pesoBrutoTotal varchar(30),
    unidadPeso varchar(10),
    pesoNetoTotal varchar(30),
    numTotalMercancias varchar(10),
    cargoPorTasacion varchar(30),
    totalDistRec varchar(30),
    transpInternac varchar(10),
    entradaSalidaMerc varchar(20),
    viaEntradaSalida varchar(10),
    procesado int,
    exitoso int
);

create table conn_vehiculos_CP (
    id int identity(1,1) primary key,
    company varchar(50),
    operacion varchar(50),
    folioErp varchar(100),
    idFiguraTransporte int,
    configAutotransporte varchar(20),
    placas varchar(20),
    anioModelo varchar(10),
    subTipoRem1 varchar(20),
    placa1 varchar(20),
    subTipoRem2 varchar(20),
    placa2 varchar(20),
    aseguraRespCivil varchar(255),
    polizaRespCivil varchar(50),
    aseguraMedAmbiente varchar(255),
    polizaMedAmbiente varchar(50),
    aseguraCarga varchar(255),
    polizaCarga varchar(50),
    primaSeguro varchar(30),
    procesado int,
    exitoso int
);

create table vehiculos_CP (
    id int identity(1,1) primary key,
    company varchar(50),
    operacion varchar(50),
    folioErp varchar(100),
    idFiguraTransporte int,
    configAutotransporte varchar(20),
    placas varchar(20),
    anioModelo varchar(10),
    subTipoRem1 varchar(20),
    placa1 varchar(20),
    subTipoRem2 varchar(20),
    placa2 varchar(20),
    aseguraRespCivil varchar(255),
    polizaRespCivil varchar(50),
    aseguraMedAmbiente varchar(255),
    polizaMedAmbiente varchar(50),
    aseguraCarga varchar(255),
    polizaCarga varchar(50),
    primaSeguro varchar(30),
    procesado int,
    exitoso int
);

create table conn_figuraTransporte_CP (
    id int identity(1,1) primary key,
    company varchar(50),
    operacion varchar(50),
    folioErp varchar(100),
    idMercancias int,
    cveTransporte varchar(10),
    tipoFiguraTransporte varchar(10),
    rfc varchar(20),
    nombre varchar(255),
    numLicencia varchar(50),
    numRegIdTrib varchar(50),
    residenciaFiscal varchar(10),
    calle varchar(255),
    numExt varchar(50),
    numInt varchar(50),
    colonia varchar(255),
    localidad varchar(255),
    referencia varchar(255),
    municipio varchar(255),
    estado varchar(255),
    pais varchar(255),
    codigoPostal varchar(10),
    permSCT varchar(20),
    numPermisoSCT varchar(50),
    nombreAseg varchar(255),
    numPolizaSeguro varchar(50),
    parteTransporte varchar(20),
    procesado int,
    exitoso int
);

create table figuraTransporte_CP (
    id int identity(1,1) primary key,
    company varchar(50),
    operacion varchar(50),
    folioErp varchar(100),
    idMercancias int,
    cveTransporte varchar(10),
    tipoFiguraTransporte varchar(10),
    rfc varchar(20),
    nombre varchar(255),
    numLicencia varchar(50),
    numRegIdTrib varchar(50),
    residenciaFiscal varchar(10),
    calle varchar(255),
    numExt varchar(50),
    numInt varchar(50),
    colonia varchar(255),
    localidad varchar(255),
    referencia varchar(255),
    municipio varchar(255),
    estado varchar(255),
    pais varchar(255),
    codigoPostal varchar(10),
    permSCT varchar(20),
    numPermisoSCT varchar(50),
    nombreAseg varchar(255),
    numPolizaSeguro varchar(50),
    parteTransporte varchar(20),
    procesado int,
    exitoso int
);

create table conn_mercanciasdetalle_CP (
    id int identity(1,1) primary key,
    company varchar(50),
    operacion varchar(50),
    folioErp varchar(100),
    idMercancias int,
    bienesTransportados varchar(20),
    descripcion varchar(1000),
    cantidad varchar(30),
    cveUnidad varchar(10),
    unidad varchar(50),
    cveMaterialPeligroso varchar(10),
    embalaje varchar(10),
    descripEmbalaje varchar(255),
    pesoEnKg varchar(30),
    valorMercancia varchar(30),
    moneda varchar(10),
    fraccionArancelaria varchar(20),
    UUIDComercioExt varchar(50),
    idOrigen varchar(20),
    idDestino varchar(20),
    cvesTransporte varchar(10),
    unidadPeso varchar(10),
    presoBruto varchar(30),
    pesoNeto varchar(30),
    pesoTara varchar(30),
    numPiezas varchar(10),
    procesado int,
    exitoso int
);

create table mercanciasdetalle_CP (
    id int identity(1,1) primary key,
    company varchar(50),
    operacion varchar(50),
    folioErp varchar(100),
    idMercancias int,
    bienesTransportados varchar(20),
    descripcion varchar(1000),
    cantidad varchar(30),
    cveUnidad varchar(10),
    unidad varchar(50),
    cveMaterialPeligroso varchar(10),
    embalaje varchar(10),
    descripEmbalaje varchar(255),
    pesoEnKg varchar(30),
    valorMercancia varchar(30),
    moneda varchar(10),
    fraccionArancelaria varchar(20),
    UUIDComercioExt varchar(50),
    idOrigen varchar(20),
    idDestino varchar(20),
    cvesTransporte varchar(10),
    unidadPeso varchar(10),
    presoBruto varchar(30),
    pesoNeto varchar(30),
    pesoTara varchar(30),
    numPiezas varchar(10),
    procesado int,
    exitoso int
);

create table conn_guiasIdentificacion_CP (
    id int identity(1,1) primary key,
    company varchar(50),
    operacion varchar(50),
    folioErp varchar(100),
    idMercanciasDetalle int,
    numeroGuiaIdentificacion varchar(50),
    descripGuiaIdentificacion varchar(1000),
    pesoGuiaIdentificacion varchar(30),
    procesado int,
    exitoso int
);

create table guiasIdentificacion_CP (
    id int identity(1,1) primary key,
    company varchar(50),
    operacion varchar(50),
    folioErp varchar(100),
    idMercanciasDetalle int,
    numeroGuiaIdentificacion varchar(50),
    descripGuiaIdentificacion varchar(1000),
    pesoGuiaIdentificacion varchar(30),
    procesado int,
    exitoso int
);

-- =====================================================================
-- Resultados escritos por la aplicacion
-- =====================================================================

create table cot_registros (
    id int identity(1,1) primary key,
    version varchar(10),
    serie varchar(25),
    folio int,
    fecha varchar(30),
    noaprobacion int,
    anoaprobacion varchar(10),
    formadepago varchar(10),
    nocertificado varchar(30),
    subtotal numeric(18,6),
    total numeric(18,2),
    tipodecomprobante varchar(10),
    emisorrfc varchar(20),
    emisornombre varchar(255),
    emisorcalle varchar(255),
    emisornoexterior varchar(50),
    emisornointerior varchar(50),
    emisorcolonia varchar(255),
    emisorlocalidad varchar(255),
    emisorreferencia varchar(255),
    emisormunicipio varchar(255),
    emisorestado varchar(255),
    emisorpais varchar(255),
    emisorcodigopostal varchar(10),
    expedidocalle varchar(255),
    expedidonoexterior varchar(255),
    expedidonointerior varchar(255),
    expedidocolonia varchar(255),
    expedidolocalidad varchar(255),
    expedidoreferencia varchar(255),
    expedidomunicipio varchar(255),
    expedidoestado varchar(255),
    expedidopais varchar(255),
    expedidocodigopostal varchar(10),
    receptorrfc varchar(20),
    receptornombre varchar(255),
    receptorcalle varchar(255),
    receptornoexterior varchar(50),
    receptornointerior varchar(50),
    receptorcolonia varchar(255),
    receptorlocalidad varchar(255),
    receptormunicipio varchar(255),
    receptorestado varchar(255),
    receptorpais varchar(255),
    receptorcodigopostal varchar(10),
    cve_cotizacion varchar(100),
    cadenaoriginal varchar(max),
    sellodigital varchar(max),
    xml varchar(255),
    estado char(1),
    cancelado char(1),
    enviado char(1),
    uuid varchar(50),
    fechatimbrado varchar(30),
    nocertificadosat varchar(30),
    sellosat varchar(max),
    numerocliente varchar(50),
    xml_doc nvarchar(max),
    xml_cancelado nvarchar(max),
    pdf varbinary(max),
    moneda varchar(3),
    date bigint,
    tipocomprobantedesc varchar(100),
    qrcode varchar(max),
    cscemisor int,
    rfcprovccertif varchar(20),
    exportacion varchar(10),
    periodicidad varchar(10),
    mes varchar(10),
    anio varchar(10)
);

create table cotizaciones (
    cve_cotizacion varchar(100),
    cve_cliente varchar(50),
    imp_total numeric(18,2),
    imp_tc numeric(18,6),
    ind_cotizacioncerrada char(1),
    letras varchar(255),
    imp_subtotal numeric(18,6),
    imp_iva numeric(18,6),
    imp_retencion numeric(18,6),
    pct_iva numeric(18,6),
    pct_retencion numeric(18,6),
    condpago varchar(50),
    serie varchar(25),
    folio varchar(50),
    nooperacion varchar(50),
    importeutilizado numeric(18,6),
    importedevolucion numeric(18,6),
    clavepemex varchar(50),
    es varchar(50),
    nota varchar(max),
    formato varchar(100),
    addenda varchar(max),
    leyenda varchar(max),
    observaciones varchar(max),
    saldo varchar(50),
    regimenfiscal varchar(255),
    lugarexpedicion varchar(10),
    numctapago varchar(50),
    foliofiscalorig varchar(50),
    seriefoliofiscalorig varchar(25),
    fechafoliofiscalorig varchar(30),
    montofoliofiscalorig numeric(18,6),
    retencionisr numeric(18,6),
    cscemisor int,
    descuento numeric(18,6),
    motivoDescuento varchar(255),
    idContabilidad int,
    tipoComite varchar(50),
    tipoProceso varchar(50),
    tiporelacion varchar(10),
    primpuesto varchar(50),
    NumRegIdTrib varchar(50),
    implocal_total_traslados varchar(30),
    implocal_total_retenciones varchar(30),
    prComplementHyP varchar(50)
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
    des_unidadmedida varchar(50),
    st1 numeric(18,6),
    stotal numeric(18,6),
    imp_pu numeric(18,6),
    posicion int,
    estacion varchar(255),
    sic varchar(20),
    pemex varchar(20),
    rfc varchar(20),
    numtarjeta varchar(255),
    placas varchar(20),
    fechahora varchar(30),
    txr varchar(100),
    litros varchar(20),
    pct_ieps numeric(18,6),
    ieps numeric(18,6),
    iva numeric(18,6),
    noidentificacion varchar(100),
    ia_documentoaduana varchar(50),
    ia_fecha_expedicion varchar(30),
    ia_aduana varchar(255),
    pct_iva numeric(18,6),
    cscemisor int,
    num_cuenta_predial varchar(150),
    identificador varchar(100),
    complementoieps varchar(255),
    claveprodserv varchar(10),
    claveunidad varchar(10),
    cve_csc int,
    descto numeric(18,6),
    preciopubpdf varchar(30),
    objetoimp varchar(10),
    RfcACuentaTerceros varchar(20),
    NombreACuentaTerceros varchar(255),
    RegimenFiscalACuentaTerceros varchar(10),
    DomicilioFiscalACuentaTerceros varchar(10),
    subproducto_hyp varchar(50),
    numero_permiso varchar(100),
    tipo_permiso varchar(50)
);

-- id_detalle = detalle_cotizacion.cve_csc (indice del concepto), no la llave generada.
create table detalle_cot_impuestos (
    id_detalle int,
    base varchar(30),
    impuesto varchar(10),
    tasaocuota varchar(20),
    tipofactor varchar(10),
    importe varchar(30),
    tipo char(1),
    folioerp varchar(100)
);

create table detalle_cot_terceros (
    id int identity(1,1) primary key,
    id_detalle int,
    rfc varchar(20),
    nombre varchar(255),
    calle varchar(255),
    noexterior varchar(50),
    nointerior varchar(50),
    colonia varchar(255),
    referencia varchar(255),
    localidad varchar(255),
    municipio varchar(255),
    estado varchar(255),
    pais varchar(255),
    cp varchar(10),
    folioerp varchar(100)
);

-- id_conn_conceptos_terceros guarda detalle_cot_terceros.id (0 si su insert fallo).
create table detalle_cot_impuestos_terceros (
    id_conn_conceptos_terceros int,
    tipo char(1),
    tasa varchar(20),
    impuesto varchar(10),
    importe varchar(30)
);

-- csc es el numero de cliente (conn_encabezado.numCliente = cotizaciones.cve_cliente).
create table receptores (
    csc varchar(50) not null primary key,
    rfc varchar(20),
    nombre varchar(255),
    calle varchar(255),
    numexterior varchar(50),
    numinterior varchar(50),
    colonia varchar(255),
    localidad varchar(255),
    municipio varchar(255),
    estado varchar(255),
    pais varchar(255),
    cp varchar(10),
    contacto varchar(255),
    email varchar(255),
    usocfdi varchar(10),
    regimen varchar(10),
    residenciafiscal varchar(10),
    numregidtrib varchar(50),
    addenda varchar(max)
);

create table cot_impuestos_locales (
    folioerp varchar(100),
    impuesto varchar(255),
    nombre varchar(255),
    tipo varchar(20),
    tasa numeric(18,6),
    importe numeric(18,6)
);

create table cot_ine (
    cve_cotizacion varchar(100),
    claveEntidad varchar(10),
    ambito varchar(20),
    idContabilidad int
);

create table cot_impuestos (
    folioerp varchar(100),
    tipo char(1),
    impuesto varchar(20),
    tasa varchar(30),
    importe varchar(30),
    cscemisor int
);

create table cot_cfdirelacionado (
    folioerp varchar(100),
    uuid varchar(50)
);

create table cot_pagos (
    folioerp varchar(100),
    fechapago varchar(30),
    formadepagop varchar(10),
    Monedap varchar(10),
    tipocambiop varchar(30),
    monto varchar(30),
    numoperacion varchar(100),
    rfcemisorctaord varchar(20),
    nombancoordext varchar(255),
    ctaordenante varchar(50),
    rfcemisorctaben varchar(20),
    ctabeneficiario varchar(50),
    tipocadpago varchar(10),
    certpago varchar(max),
    cadpago varchar(max),
    sellopago varchar(max)
);

-- id es identidad: InsertadorPagos20 lee la llave generada y la guarda en
-- cot_pagos_impuestos.conn_pagos_doctorelacionados_id.
create table cot_pagos_doctorelacionados (
    id int identity(1,1) primary key,
    iddocumento varchar(50),
    serie varchar(25),
    folio varchar(50),
    monedadr varchar(10),
    tipocambiodr varchar(30),
    metododepagodr varchar(10),
    numparcialidad varchar(10),
    impsaldoant varchar(30),
    imppagado varchar(30),
    impsaldoinsoluto varchar(30),
    folioerp varchar(100),
    ObjetoImp varchar(10)
);

create table cot_pagos_impuestos (
    conn_pagos_id int,
    conn_pagos_doctorelacionados_id int,
    folioErp varchar(100),
    Tipo varchar(20),
    Base varchar(30),
    Impuesto varchar(10),
    TipoFactor varchar(10),
    TasaOCuota varchar(20),
    Importe varchar(30)
);

create table cot_pagos_totales (
    folioErp varchar(100),
    TotalRetencionesIVA varchar(30),
    TotalRetencionesISR varchar(30),
    TotalRetencionesIEPS varchar(30),
    TotalTrasladosBaseIVA16 varchar(30),
    TotalTrasladosImpuestoIVA16 varchar(30),
    TotalTrasladosBaseIVA8 varchar(30),
    TotalTrasladosImpuestoIVA8 varchar(30),
    TotalTrasladosBaseIVA0 varchar(30),
    TotalTrasladosImpuestoIVA0 varchar(30),
    TotalTrasladosBaseIVAExento varchar(30),
    MontoTotalPagos varchar(30)
);

-- codigoerror recibe '3' y 205, y estatus es NULL al insertar y 1 cuando ya se mostro.
create table errores (
    serie varchar(25),
    foliosat varchar(50),
    folioerp varchar(100),
    codigoerror varchar(20),
    descripcionerror varchar(max),
    fechadocumento varchar(30),
    estatus int
);
