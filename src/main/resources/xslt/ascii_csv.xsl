<?xml version="1.0" encoding="UTF-8"?>
<!-- A SOS request bundle as CSV text: per measurement list a header line "%%Phenomenon Time, Provider Name, <label> <unit> (<short unit>), ..."
     then one line per row: time, provider name, values. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:d="http://schemas.espas-fp7.eu/sos_data"
    xmlns:hu="xalan://eu.bratavex.espas.sos.client.xslt.HeaderUtil"
    xmlns:db="xalan://eu.bratavex.espas.sos.client.xslt.DBInteractionUtils"
    exclude-result-prefixes="d hu db">
  <xsl:output method="text" encoding="UTF-8"/>

  <xsl:template match="/">
    <xsl:variable name="dbUtils" select="db:new()"/>
    <xsl:for-each select="d:data/d:provider">
      <xsl:variable name="providerName" select="db:getProviderName($dbUtils, string(@id))"/>
      <xsl:for-each select="d:measurements[d:measurement]">
        <xsl:variable name="header" select="hu:new()"/>
        <xsl:for-each select="d:measurement[1]/d:field">
          <xsl:value-of select="hu:addHeader($header, string(@definition), string(@unitCode))"/>
        </xsl:for-each>
        <xsl:value-of select="hu:getHeaderRow($header, '&#10;', ', ')"/>
        <xsl:for-each select="d:measurement">
          <xsl:value-of select="d:field[1]"/>
          <xsl:text>, </xsl:text>
          <xsl:value-of select="$providerName"/>
          <xsl:for-each select="d:field[position() &gt; 1]">
            <xsl:text>, </xsl:text>
            <xsl:value-of select="."/>
          </xsl:for-each>
          <xsl:text>&#10;</xsl:text>
        </xsl:for-each>
      </xsl:for-each>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
