<?xml version="1.0" encoding="UTF-8"?>
<!-- Import of a registration record (the *XML.vm templates) into the portal database: the rows of the
     database service (stubs/, eu.bratavex.enabling.database.DatabaseServiceImpl). A record is
     written with "save" rows (update, else insert) for the entity and its parts, after its link
     rows are deleted; a record with deleted="true" removes the entity, its identifier and links. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="yes"/>

  <!-- The data provider's namespace as DataProviderAccessServiceCore stores it. -->
  <xsl:variable name="providerPrefix" select="'http://ns.registry.example/provider/'"/>

  <xsl:template match="/*">
    <ROWS>
      <xsl:variable name="id" select="@espasid"/>
      <xsl:choose>
        <xsl:when test="@deleted = 'true'">
          <xsl:apply-templates select="." mode="links"/>
          <xsl:apply-templates select="." mode="delete"/>
          <xsl:call-template name="delete"><xsl:with-param name="table" select="'views.resource'"/><xsl:with-param name="key" select="'id'"/><xsl:with-param name="value" select="$id"/></xsl:call-template>
          <xsl:call-template name="delete"><xsl:with-param name="table" select="'identifier'"/><xsl:with-param name="key" select="'espasid'"/><xsl:with-param name="value" select="$id"/></xsl:call-template>
        </xsl:when>
        <xsl:otherwise>
          <ROW table="identifier" operation="save">
            <FIELD name="espasid" key="true"><xsl:value-of select="$id"/></FIELD>
            <xsl:call-template name="field"><xsl:with-param name="name" select="'localid'"/><xsl:with-param name="value" select="identifier/@localId"/></xsl:call-template>
            <xsl:call-template name="field"><xsl:with-param name="name" select="'namespace'"/><xsl:with-param name="value" select="identifier/@namespace"/></xsl:call-template>
            <xsl:call-template name="field"><xsl:with-param name="name" select="'version'"/><xsl:with-param name="value" select="identifier/@version"/></xsl:call-template>
            <xsl:call-template name="field"><xsl:with-param name="name" select="'creationdate'"/><xsl:with-param name="value" select="identifier/@creationDate"/></xsl:call-template>
            <xsl:call-template name="field"><xsl:with-param name="name" select="'lastmodificationdate'"/><xsl:with-param name="value" select="identifier/@lastModificationDate"/></xsl:call-template>
            <FIELD name="provider"><xsl:value-of select="concat($providerPrefix, identifier/@namespace)"/></FIELD>
            <FIELD name="type"><xsl:value-of select="identifier/@type"/></FIELD>
          </ROW>
          <ROW table="views.resource" operation="save">
            <FIELD name="id" key="true"><xsl:value-of select="$id"/></FIELD>
            <xsl:call-template name="field"><xsl:with-param name="name" select="'name'"/><xsl:with-param name="value" select="name"/></xsl:call-template>
            <xsl:call-template name="field"><xsl:with-param name="name" select="'shortname'"/><xsl:with-param name="value" select="shortName | shortname"/></xsl:call-template>
            <xsl:call-template name="field"><xsl:with-param name="name" select="'description'"/><xsl:with-param name="value" select="description"/></xsl:call-template>
          </ROW>
          <xsl:apply-templates select="." mode="links"/>
          <xsl:apply-templates select="." mode="save"/>
        </xsl:otherwise>
      </xsl:choose>
    </ROWS>
  </xsl:template>

  <!-- Entities -->
  <xsl:template match="Individual | Organisation" mode="save">
    <ROW table="party" operation="save">
      <FIELD name="id" key="true"><xsl:value-of select="@espasid"/></FIELD>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'name'"/><xsl:with-param name="value" select="name"/></xsl:call-template>
    </ROW>
    <xsl:choose>
      <xsl:when test="self::Individual">
        <ROW table="individual" operation="save">
          <FIELD name="party" key="true"><xsl:value-of select="@espasid"/></FIELD>
          <xsl:call-template name="field"><xsl:with-param name="name" select="'position'"/><xsl:with-param name="value" select="positionName"/></xsl:call-template>
          <xsl:call-template name="field"><xsl:with-param name="name" select="'organization'"/><xsl:with-param name="value" select="organization/@ref"/></xsl:call-template>
        </ROW>
      </xsl:when>
      <xsl:otherwise>
        <ROW table="organization" operation="save">
          <FIELD name="party" key="true"><xsl:value-of select="@espasid"/></FIELD>
          <xsl:call-template name="field"><xsl:with-param name="name" select="'description'"/><xsl:with-param name="value" select="description"/></xsl:call-template>
          <xsl:call-template name="field"><xsl:with-param name="name" select="'shortname'"/><xsl:with-param name="value" select="shortname"/></xsl:call-template>
        </ROW>
        <xsl:apply-templates select="relatedParty"><xsl:with-param name="table" select="'organization_responsibleparty'"/><xsl:with-param name="owner" select="'organization'"/><xsl:with-param name="column" select="'relatedparty'"/></xsl:apply-templates>
      </xsl:otherwise>
    </xsl:choose>
    <xsl:for-each select="contactInfo">
      <xsl:apply-templates select="onlineResource"/>
      <ROW table="contactinfo" operation="save">
        <FIELD name="id" key="true"><xsl:value-of select="@id"/></FIELD>
        <xsl:for-each select="addressFirstLine | city | administrativeArea | postalCode | email | telephone | fax | hoursOfService | contactInstructions">
          <xsl:call-template name="field"><xsl:with-param name="name" select="translate(local-name(), 'ABCDEFGHIJKLMNOPQRSTUVWXYZ', 'abcdefghijklmnopqrstuvwxyz')"/><xsl:with-param name="value" select="."/></xsl:call-template>
        </xsl:for-each>
        <xsl:call-template name="field"><xsl:with-param name="name" select="'country'"/><xsl:with-param name="value" select="country/@ref"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="name" select="'onlineresource'"/><xsl:with-param name="value" select="onlineResource/@id"/></xsl:call-template>
      </ROW>
      <xsl:call-template name="link"><xsl:with-param name="table" select="'party_contactinfo'"/><xsl:with-param name="c1" select="'party'"/><xsl:with-param name="v1" select="../@espasid"/><xsl:with-param name="c2" select="'contactinfo'"/><xsl:with-param name="v2" select="@id"/></xsl:call-template>
    </xsl:for-each>
  </xsl:template>

  <xsl:template match="Platform" mode="save">
    <xsl:apply-templates select="location"/>
    <ROW table="platform" operation="save">
      <FIELD name="id" key="true"><xsl:value-of select="@espasid"/></FIELD>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'name'"/><xsl:with-param name="value" select="name"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'shortname'"/><xsl:with-param name="value" select="shortName"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'description'"/><xsl:with-param name="value" select="description"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'url'"/><xsl:with-param name="value" select="url"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'type'"/><xsl:with-param name="value" select="platformType/@ref"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'location'"/><xsl:with-param name="value" select="location/@id"/></xsl:call-template>
    </ROW>
    <xsl:apply-templates select="citation"><xsl:with-param name="table" select="'platform_citation'"/><xsl:with-param name="owner" select="'platform'"/></xsl:apply-templates>
    <xsl:apply-templates select="relatedParty"><xsl:with-param name="table" select="'platform_responsibleparty'"/><xsl:with-param name="owner" select="'platform'"/><xsl:with-param name="column" select="'responsibleparty'"/></xsl:apply-templates>
  </xsl:template>

  <xsl:template match="Instrument" mode="save">
    <ROW table="instrument" operation="save">
      <FIELD name="id" key="true"><xsl:value-of select="@espasid"/></FIELD>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'name'"/><xsl:with-param name="value" select="name"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'version'"/><xsl:with-param name="value" select="instrumentVersion"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'description'"/><xsl:with-param name="value" select="description"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'url'"/><xsl:with-param name="value" select="url"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'type'"/><xsl:with-param name="value" select="instrumentType/@ref"/></xsl:call-template>
    </ROW>
    <xsl:for-each select="operationalMode">
      <ROW table="instrumentoperationalmode" operation="save">
        <FIELD name="id" key="true"><xsl:value-of select="@id"/></FIELD>
        <xsl:call-template name="field"><xsl:with-param name="name" select="'name'"/><xsl:with-param name="value" select="@name"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="name" select="'description'"/><xsl:with-param name="value" select="."/></xsl:call-template>
      </ROW>
      <xsl:call-template name="link"><xsl:with-param name="table" select="'instrument_instrumentoperationalmode'"/><xsl:with-param name="c1" select="'instrument'"/><xsl:with-param name="v1" select="../@espasid"/><xsl:with-param name="c2" select="'operationmode'"/><xsl:with-param name="v2" select="@id"/></xsl:call-template>
    </xsl:for-each>
    <xsl:apply-templates select="citation"><xsl:with-param name="table" select="'instrument_citation'"/><xsl:with-param name="owner" select="'instrument'"/></xsl:apply-templates>
    <xsl:apply-templates select="relatedParty"><xsl:with-param name="table" select="'instrument_responsibleparty'"/><xsl:with-param name="owner" select="'instrument'"/><xsl:with-param name="column" select="'responsibleparty'"/></xsl:apply-templates>
  </xsl:template>

  <xsl:template match="Project" mode="save">
    <ROW table="project" operation="save">
      <FIELD name="id" key="true"><xsl:value-of select="@espasid"/></FIELD>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'name'"/><xsl:with-param name="value" select="name"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'shortname'"/><xsl:with-param name="value" select="shortName"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'abstract'"/><xsl:with-param name="value" select="projectAbstract"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'description'"/><xsl:with-param name="value" select="description"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'url'"/><xsl:with-param name="value" select="url"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'status'"/><xsl:with-param name="value" select="status/@ref"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'parent'"/><xsl:with-param name="value" select="parentProject/@ref"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'licence'"/><xsl:with-param name="value" select="licence/@ref"/></xsl:call-template>
    </ROW>
    <xsl:for-each select="keyword">
      <ROW table="keyword" operation="save">
        <FIELD name="id" key="true"><xsl:value-of select="concat(../@espasid, '/keyword/', position())"/></FIELD>
        <FIELD name="keyword"><xsl:value-of select="."/></FIELD>
        <xsl:call-template name="field"><xsl:with-param name="name" select="'type'"/><xsl:with-param name="value" select="@type"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="name" select="'thesaurus'"/><xsl:with-param name="value" select="@thesaurus"/></xsl:call-template>
      </ROW>
      <xsl:call-template name="link"><xsl:with-param name="table" select="'project_keyword'"/><xsl:with-param name="c1" select="'project'"/><xsl:with-param name="v1" select="../@espasid"/><xsl:with-param name="c2" select="'keyword'"/><xsl:with-param name="v2" select="concat(../@espasid, '/keyword/', position())"/></xsl:call-template>
    </xsl:for-each>
    <xsl:apply-templates select="citation"><xsl:with-param name="table" select="'project_citation'"/><xsl:with-param name="owner" select="'project'"/></xsl:apply-templates>
    <xsl:apply-templates select="relatedParty"><xsl:with-param name="table" select="'project_responsibleparty'"/><xsl:with-param name="owner" select="'project'"/><xsl:with-param name="column" select="'relatedparty'"/></xsl:apply-templates>
  </xsl:template>

  <xsl:template match="Operation" mode="save">
    <xsl:apply-templates select="location"/>
    <ROW table="operation" operation="save">
      <FIELD name="id" key="true"><xsl:value-of select="@espasid"/></FIELD>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'name'"/><xsl:with-param name="value" select="name"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'description'"/><xsl:with-param name="value" select="description"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'status'"/><xsl:with-param name="value" select="status/@ref"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'location'"/><xsl:with-param name="value" select="location/@id"/></xsl:call-template>
    </ROW>
    <xsl:for-each select="platform">
      <xsl:call-template name="link"><xsl:with-param name="table" select="'operation_platform'"/><xsl:with-param name="c1" select="'operation'"/><xsl:with-param name="v1" select="../@espasid"/><xsl:with-param name="c2" select="'platform'"/><xsl:with-param name="v2" select="@ref"/></xsl:call-template>
    </xsl:for-each>
    <xsl:apply-templates select="citation"><xsl:with-param name="table" select="'operation_citation'"/><xsl:with-param name="owner" select="'operation'"/></xsl:apply-templates>
    <xsl:apply-templates select="relatedParty"><xsl:with-param name="table" select="'operation_responsibleparty'"/><xsl:with-param name="owner" select="'operation'"/><xsl:with-param name="column" select="'relatedparty'"/></xsl:apply-templates>
  </xsl:template>

  <xsl:template match="Computation | Acquisition | CompositeProcess" mode="save">
    <xsl:variable name="id" select="@espasid"/>
    <ROW table="process" operation="save">
      <FIELD name="id" key="true"><xsl:value-of select="$id"/></FIELD>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'description'"/><xsl:with-param name="value" select="description"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'licence'"/><xsl:with-param name="value" select="licence/@ref"/></xsl:call-template>
    </ROW>
    <xsl:for-each select="output | input">
      <ROW table="inputoutput" operation="save">
        <FIELD name="id" key="true"><xsl:value-of select="@id"/></FIELD>
        <xsl:call-template name="field"><xsl:with-param name="name" select="'name'"/><xsl:with-param name="value" select="@name"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="name" select="'description'"/><xsl:with-param name="value" select="@description"/></xsl:call-template>
      </ROW>
    </xsl:for-each>
    <xsl:choose>
      <xsl:when test="self::Computation">
        <ROW table="computation" operation="save">
          <FIELD name="process" key="true"><xsl:value-of select="$id"/></FIELD>
          <xsl:call-template name="field"><xsl:with-param name="name" select="'name'"/><xsl:with-param name="value" select="name"/></xsl:call-template>
          <xsl:call-template name="field"><xsl:with-param name="name" select="'version'"/><xsl:with-param name="value" select="computationVersion"/></xsl:call-template>
          <xsl:call-template name="field"><xsl:with-param name="name" select="'computationkind'"/><xsl:with-param name="value" select="computationKind"/></xsl:call-template>
          <xsl:call-template name="field"><xsl:with-param name="name" select="'type'"/><xsl:with-param name="value" select="computationType/@ref"/></xsl:call-template>
          <xsl:call-template name="field"><xsl:with-param name="name" select="'output'"/><xsl:with-param name="value" select="output/@id"/></xsl:call-template>
        </ROW>
        <xsl:for-each select="input">
          <xsl:call-template name="link"><xsl:with-param name="table" select="'computation_inputoutput'"/><xsl:with-param name="c1" select="'computation'"/><xsl:with-param name="v1" select="$id"/><xsl:with-param name="c2" select="'input'"/><xsl:with-param name="v2" select="@id"/></xsl:call-template>
        </xsl:for-each>
        <xsl:for-each select="algorithm">
          <ROW table="algorithm" operation="save">
            <FIELD name="id" key="true"><xsl:value-of select="@id"/></FIELD>
            <xsl:call-template name="field"><xsl:with-param name="name" select="'description'"/><xsl:with-param name="value" select="."/></xsl:call-template>
          </ROW>
          <xsl:call-template name="link"><xsl:with-param name="table" select="'computation_algorithm'"/><xsl:with-param name="c1" select="'computation'"/><xsl:with-param name="v1" select="$id"/><xsl:with-param name="c2" select="'algorithm'"/><xsl:with-param name="v2" select="@id"/></xsl:call-template>
        </xsl:for-each>
      </xsl:when>
      <xsl:when test="self::Acquisition">
        <ROW table="acquisition" operation="save">
          <FIELD name="process" key="true"><xsl:value-of select="$id"/></FIELD>
          <xsl:call-template name="field"><xsl:with-param name="name" select="'output'"/><xsl:with-param name="value" select="output/@id"/></xsl:call-template>
        </ROW>
        <xsl:for-each select="instrument | platform | operation">
          <xsl:call-template name="link"><xsl:with-param name="table" select="concat('acquisition_', local-name())"/><xsl:with-param name="c1" select="'acquisition'"/><xsl:with-param name="v1" select="$id"/><xsl:with-param name="c2" select="local-name()"/><xsl:with-param name="v2" select="@ref"/></xsl:call-template>
        </xsl:for-each>
      </xsl:when>
      <xsl:otherwise>
        <ROW table="compositeprocess" operation="save">
          <FIELD name="process" key="true"><xsl:value-of select="$id"/></FIELD>
        </ROW>
        <xsl:for-each select="computation | acquisition">
          <xsl:call-template name="link"><xsl:with-param name="table" select="concat('compositeprocess_', local-name())"/><xsl:with-param name="c1" select="'compositeprocess'"/><xsl:with-param name="v1" select="$id"/><xsl:with-param name="c2" select="local-name()"/><xsl:with-param name="v2" select="@ref"/></xsl:call-template>
        </xsl:for-each>
      </xsl:otherwise>
    </xsl:choose>
    <xsl:apply-templates select="citation"><xsl:with-param name="table" select="'process_citation'"/><xsl:with-param name="owner" select="'process'"/></xsl:apply-templates>
    <xsl:apply-templates select="relatedParty"><xsl:with-param name="table" select="'process_responsibleparty'"/><xsl:with-param name="owner" select="'process'"/><xsl:with-param name="column" select="'relatedparty'"/></xsl:apply-templates>
  </xsl:template>

  <xsl:template match="ObservationCollection" mode="save">
    <ROW table="observationcollection" operation="save">
      <FIELD name="id" key="true"><xsl:value-of select="@espasid"/></FIELD>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'name'"/><xsl:with-param name="value" select="name"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'description'"/><xsl:with-param name="value" select="description"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'query'"/><xsl:with-param name="value" select="query"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'licence'"/><xsl:with-param name="value" select="licence/@ref"/></xsl:call-template>
    </ROW>
    <xsl:apply-templates select="relatedParty"><xsl:with-param name="table" select="'observationcollection_responsibleparty'"/><xsl:with-param name="owner" select="'observationcollection'"/><xsl:with-param name="column" select="'relatedparty'"/></xsl:apply-templates>
  </xsl:template>

  <!-- The link rows of an entity, deleted before they are written again (or for good). -->
  <xsl:template match="*" mode="links">
    <xsl:variable name="id" select="@espasid"/>
    <xsl:variable name="links">
      <xsl:choose>
        <xsl:when test="self::Individual">party_contactinfo:party</xsl:when>
        <xsl:when test="self::Organisation">party_contactinfo:party organization_responsibleparty:organization</xsl:when>
        <xsl:when test="self::Platform">platform_citation:platform platform_responsibleparty:platform</xsl:when>
        <xsl:when test="self::Instrument">instrument_citation:instrument instrument_responsibleparty:instrument instrument_instrumentoperationalmode:instrument</xsl:when>
        <xsl:when test="self::Project">project_citation:project project_responsibleparty:project project_keyword:project</xsl:when>
        <xsl:when test="self::Operation">operation_citation:operation operation_responsibleparty:operation operation_platform:operation</xsl:when>
        <xsl:when test="self::Computation">process_citation:process process_responsibleparty:process computation_inputoutput:computation computation_algorithm:computation</xsl:when>
        <xsl:when test="self::Acquisition">process_citation:process process_responsibleparty:process acquisition_instrument:acquisition acquisition_platform:acquisition acquisition_operation:acquisition</xsl:when>
        <xsl:when test="self::CompositeProcess">process_citation:process process_responsibleparty:process compositeprocess_computation:compositeprocess compositeprocess_acquisition:compositeprocess</xsl:when>
        <xsl:when test="self::ObservationCollection">observationcollection_responsibleparty:observationcollection</xsl:when>
      </xsl:choose>
    </xsl:variable>
    <xsl:call-template name="deleteLinks"><xsl:with-param name="links" select="normalize-space($links)"/><xsl:with-param name="id" select="$id"/></xsl:call-template>
  </xsl:template>

  <xsl:template name="deleteLinks">
    <xsl:param name="links"/>
    <xsl:param name="id"/>
    <xsl:if test="$links != ''">
      <xsl:variable name="link" select="substring-before(concat($links, ' '), ' ')"/>
      <xsl:call-template name="delete"><xsl:with-param name="table" select="substring-before($link, ':')"/><xsl:with-param name="key" select="substring-after($link, ':')"/><xsl:with-param name="value" select="$id"/></xsl:call-template>
      <xsl:call-template name="deleteLinks"><xsl:with-param name="links" select="substring-after($links, ' ')"/><xsl:with-param name="id" select="$id"/></xsl:call-template>
    </xsl:if>
  </xsl:template>

  <!-- The entity rows of a deleted record. -->
  <xsl:template match="*" mode="delete">
    <xsl:variable name="id" select="@espasid"/>
    <xsl:variable name="tables">
      <xsl:choose>
        <xsl:when test="self::Individual">individual:party party:id</xsl:when>
        <xsl:when test="self::Organisation">organization:party party:id</xsl:when>
        <xsl:when test="self::Platform">platform:id</xsl:when>
        <xsl:when test="self::Instrument">instrument:id</xsl:when>
        <xsl:when test="self::Project">project:id</xsl:when>
        <xsl:when test="self::Operation">operation:id</xsl:when>
        <xsl:when test="self::Computation">computation:process process:id</xsl:when>
        <xsl:when test="self::Acquisition">acquisition:process process:id</xsl:when>
        <xsl:when test="self::CompositeProcess">compositeprocess:process process:id</xsl:when>
        <xsl:when test="self::ObservationCollection">observationcollection:id</xsl:when>
      </xsl:choose>
    </xsl:variable>
    <xsl:call-template name="deleteLinks"><xsl:with-param name="links" select="normalize-space($tables)"/><xsl:with-param name="id" select="$id"/></xsl:call-template>
  </xsl:template>

  <!-- Parts -->
  <xsl:template match="location">
    <ROW table="location" operation="save">
      <FIELD name="id" key="true"><xsl:value-of select="@id"/></FIELD>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'originalgml'"/><xsl:with-param name="value" select="."/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'code'"/><xsl:with-param name="value" select="@name"/></xsl:call-template>
    </ROW>
  </xsl:template>

  <xsl:template match="onlineResource">
    <ROW table="onlineresource" operation="save">
      <FIELD name="id" key="true"><xsl:value-of select="@id"/></FIELD>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'linkage'"/><xsl:with-param name="value" select="@linkage"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'name'"/><xsl:with-param name="value" select="@name"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'description'"/><xsl:with-param name="value" select="@description"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'applicationprofile'"/><xsl:with-param name="value" select="@dataFormat"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'function'"/><xsl:with-param name="value" select="@function"/></xsl:call-template>
    </ROW>
  </xsl:template>

  <xsl:template match="citation">
    <xsl:param name="table"/>
    <xsl:param name="owner"/>
    <xsl:apply-templates select="onlineResource"/>
    <ROW table="citation" operation="save">
      <FIELD name="id" key="true"><xsl:value-of select="@id"/></FIELD>
      <xsl:for-each select="title | date | edition | identifier | series | isbn | issn">
        <xsl:call-template name="field"><xsl:with-param name="name" select="local-name()"/><xsl:with-param name="value" select="."/></xsl:call-template>
      </xsl:for-each>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'editiondate'"/><xsl:with-param name="value" select="editionDate"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'otherdetails'"/><xsl:with-param name="value" select="otherDetails"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'collectivetitle'"/><xsl:with-param name="value" select="collectiveTitle"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'alternatetitle'"/><xsl:with-param name="value" select="alternativeTitle"/></xsl:call-template>
    </ROW>
    <xsl:for-each select="onlineResource">
      <xsl:call-template name="link"><xsl:with-param name="table" select="'citation_onlineresource'"/><xsl:with-param name="c1" select="'citation'"/><xsl:with-param name="v1" select="../@id"/><xsl:with-param name="c2" select="'onlineresource'"/><xsl:with-param name="v2" select="@id"/></xsl:call-template>
    </xsl:for-each>
    <xsl:call-template name="link"><xsl:with-param name="table" select="$table"/><xsl:with-param name="c1" select="$owner"/><xsl:with-param name="v1" select="../@espasid"/><xsl:with-param name="c2" select="'documentation'"/><xsl:with-param name="v2" select="@id"/></xsl:call-template>
  </xsl:template>

  <xsl:template match="relatedParty">
    <xsl:param name="table"/>
    <xsl:param name="owner"/>
    <xsl:param name="column"/>
    <ROW table="responsibleparty" operation="save">
      <FIELD name="id" key="true"><xsl:value-of select="@id"/></FIELD>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'party'"/><xsl:with-param name="value" select="@party"/></xsl:call-template>
      <xsl:call-template name="field"><xsl:with-param name="name" select="'partyfunction'"/><xsl:with-param name="value" select="@role"/></xsl:call-template>
    </ROW>
    <xsl:call-template name="link"><xsl:with-param name="table" select="$table"/><xsl:with-param name="c1" select="$owner"/><xsl:with-param name="v1" select="../@espasid"/><xsl:with-param name="c2" select="$column"/><xsl:with-param name="v2" select="@id"/></xsl:call-template>
  </xsl:template>

  <!-- Helpers -->
  <xsl:template name="field">
    <xsl:param name="name"/>
    <xsl:param name="value"/>
    <xsl:choose>
      <xsl:when test="string-length(normalize-space($value)) = 0"><FIELD name="{$name}" null="true"/></xsl:when>
      <xsl:otherwise><FIELD name="{$name}"><xsl:value-of select="$value"/></FIELD></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template name="link">
    <xsl:param name="table"/>
    <xsl:param name="c1"/>
    <xsl:param name="v1"/>
    <xsl:param name="c2"/>
    <xsl:param name="v2"/>
    <ROW table="{$table}">
      <FIELD name="{$c1}"><xsl:value-of select="$v1"/></FIELD>
      <FIELD name="{$c2}"><xsl:value-of select="$v2"/></FIELD>
    </ROW>
  </xsl:template>

  <xsl:template name="delete">
    <xsl:param name="table"/>
    <xsl:param name="key"/>
    <xsl:param name="value"/>
    <ROW table="{$table}" operation="delete">
      <FIELD name="{$key}" key="true"><xsl:value-of select="$value"/></FIELD>
    </ROW>
  </xsl:template>
</xsl:stylesheet>
