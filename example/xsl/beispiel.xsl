<?xml version="1.0" encoding="UTF-8"?>
<!-- Beispiel-Spezifikation: kopiert die Datei und fuegt ein validation_item hinzu. Regel 1: Das Alter darf 120 nicht uebersteigen. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:q="urn:gba:sqg" xmlns="urn:gba:sqg" exclude-result-prefixes="q">
	<xsl:param name="validation_id"/>
	<xsl:param name="c_date"/>
	<xsl:param name="provider_address"/>
	<xsl:param name="provider_email"/>
	<xsl:param name="provider_fax"/>
	<xsl:param name="provider_function"/>
	<xsl:param name="provider_name"/>
	<xsl:param name="provider_phone"/>
	<xsl:param name="provider_registration"/>

	<xsl:variable name="errors" select="//q:case[number(q:qs_data/q:alter/@V) &gt; 120]"/>
	<xsl:variable name="item">
		<validation_item V="Spezifikation" id="{$validation_id}" c_date="{$c_date}">
			<status V="{if ($errors) then 'ERROR' else 'OK'}">
				<xsl:for-each select="$errors">
					<error>
						<rule_id V="1"/>
						<error_message V="Vorgang {q:case_admin/q:id/@V}: Das Alter {q:qs_data/q:alter/@V} ist groesser als 120."/>
					</error>
				</xsl:for-each>
			</status>
		</validation_item>
	</xsl:variable>

	<xsl:template match="@*|node()">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()"/>
		</xsl:copy>
	</xsl:template>

	<xsl:template match="q:validation_provider[@registration = $provider_registration]">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()"/>
			<xsl:copy-of select="$item"/>
		</xsl:copy>
	</xsl:template>

	<xsl:template match="q:status_document">
		<xsl:if test="not(../q:validation_provider[@registration = $provider_registration])">
			<validation_provider address="{$provider_address}" email="{$provider_email}" fax="{$provider_fax}" function="{$provider_function}" name="{$provider_name}" phone="{$provider_phone}" registration="{$provider_registration}">
				<xsl:copy-of select="$item"/>
			</validation_provider>
		</xsl:if>
		<status_document V="{if ($errors) then 'ERROR' else @V}"/>
	</xsl:template>
</xsl:stylesheet>
