<?xml version="1.0" encoding="UTF-8"?>
<!-- Sorts the rows of every measurement list of a SOS request bundle by their first value (the phenomenon time). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:d="http://schemas.espas-fp7.eu/sos_data">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>

  <xsl:template match="d:measurements">
    <xsl:copy>
      <xsl:apply-templates select="@*"/>
      <xsl:apply-templates select="d:measurement">
        <xsl:sort select="d:field[1]" data-type="text"/>
      </xsl:apply-templates>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
