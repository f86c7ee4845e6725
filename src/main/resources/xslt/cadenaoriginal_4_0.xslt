<?xml version="1.0" encoding="UTF-8"?>
<!--
    Cadena original del CFDI 4.0 (forma simple): "||" + el valor de cada atributo de cada elemento,
    elementos en el orden del documento y sus atributos por nombre (el orden de los atributos no cuenta
    en XML y el PAC lo puede cambiar), con normalize-space y separados por "|", + "||".
    Se omiten Sello y Certificado del Comprobante, los atributos con namespace (xsi:schemaLocation),
    el TimbreFiscalDigital y la Addenda.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="text" version="1.0" encoding="UTF-8" indent="no"/>

    <xsl:template match="/">|<xsl:apply-templates select="*"/>||</xsl:template>

    <xsl:template match="*[local-name()='TimbreFiscalDigital' or local-name()='Addenda']"/>

    <xsl:template match="*">
        <xsl:for-each select="@*[namespace-uri()='' and not(local-name(..)='Comprobante' and (local-name()='Sello' or local-name()='Certificado'))]">
            <xsl:sort select="local-name()"/>
            <xsl:text>|</xsl:text>
            <xsl:value-of select="normalize-space(.)"/>
        </xsl:for-each>
        <xsl:apply-templates select="*"/>
    </xsl:template>
</xsl:stylesheet>
