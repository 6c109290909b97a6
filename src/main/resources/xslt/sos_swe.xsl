<?xml version="1.0" encoding="UTF-8"?>
<!-- A SOS request bundle with each measurement list given as a SWE 2.0 DataArray (record structure, text encoding, values). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:d="http://schemas.espas-fp7.eu/sos_data"
    xmlns:swe="http://www.opengis.net/swe/2.0"
    xmlns:xlink="http://www.w3.org/1999/xlink"
    exclude-result-prefixes="d">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>

  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>

  <xsl:template match="d:measurements">
    <xsl:copy>
      <xsl:apply-templates select="@*"/>
      <swe:DataArray>
        <swe:elementCount><swe:Count><swe:value><xsl:value-of select="count(d:measurement)"/></swe:value></swe:Count></swe:elementCount>
        <swe:elementType name="tupleDefinition">
          <swe:DataRecord>
            <xsl:for-each select="d:measurement[1]/d:field">
              <swe:field name="{@name}">
                <xsl:choose>
                  <xsl:when test="@definition = 'http://www.opengis.net/def/property/OGC/0/PhenomenonTime'">
                    <swe:Time definition="{@definition}"><swe:uom xlink:href="http://www.opengis.net/def/uom/ISO-8601/0/Gregorian"/></swe:Time>
                  </xsl:when>
                  <xsl:otherwise>
                    <swe:Quantity definition="{@definition}"><swe:uom code="{@unitCode}"/></swe:Quantity>
                  </xsl:otherwise>
                </xsl:choose>
              </swe:field>
            </xsl:for-each>
          </swe:DataRecord>
        </swe:elementType>
        <swe:encoding><swe:TextEncoding tokenSeparator="," blockSeparator="@@"/></swe:encoding>
        <swe:values>
          <xsl:for-each select="d:measurement">
            <xsl:if test="position() &gt; 1">@@</xsl:if>
            <xsl:for-each select="d:field">
              <xsl:if test="position() &gt; 1">,</xsl:if>
              <xsl:value-of select="."/>
            </xsl:for-each>
          </xsl:for-each>
        </swe:values>
      </swe:DataArray>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
