<?xml version="1.0" encoding="UTF-8"?>
<!-- A SOS request bundle with each measurement list given as a SOS 2.0 GetResult response
     (text encoding: "," between values, "@@" between rows, the row count first). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:d="http://schemas.espas-fp7.eu/sos_data"
    xmlns:sos="http://www.opengis.net/sos/2.0"
    exclude-result-prefixes="d">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>

  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>

  <xsl:template match="d:measurements">
    <xsl:copy>
      <xsl:apply-templates select="@*"/>
      <sos:GetResultResponse>
        <sos:resultValues>
          <xsl:value-of select="count(d:measurement)"/>
          <xsl:for-each select="d:measurement">
            <xsl:text>@@</xsl:text>
            <xsl:for-each select="d:field">
              <xsl:if test="position() &gt; 1">,</xsl:if>
              <xsl:value-of select="."/>
            </xsl:for-each>
          </xsl:for-each>
        </sos:resultValues>
      </sos:GetResultResponse>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
