/*
 * Builds XHTML validation reports from protocol data using the DOM helpers in XmlFunctions.
 * printSpezValProtocol writes one page per file: it reads ProtocolInformation from the file's
 * protocol file, or from the file's current location when that is missing, shows the document
 * status, and adds one table per validation provider through addValProvider, addValItem and
 * addError. The two sortByRelevance overloads move to the front the providers whose registration
 * matches the configured one, and the items whose id is in the file's current validation ids.
 * printIndexHtml writes index.html with one row per file, linking to its report. Both pages use
 * addHtmlHead, whose script hides the detail rows on load and toggles them on click.
 */
package org.lanrino.pruefprogramm.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.lanrino.pruefprogramm.config.SystemConfiguration;
import org.lanrino.pruefprogramm.error.InternalException;
import org.lanrino.pruefprogramm.status.FileStatus;
import org.lanrino.pruefprogramm.xml.protocol.Case;
import org.lanrino.pruefprogramm.xml.protocol.ProtocolInformation;
import org.lanrino.pruefprogramm.xml.protocol.ProtocolReader;
import org.lanrino.pruefprogramm.xml.protocol.ValidationItem;
import org.lanrino.pruefprogramm.xml.protocol.ValidationProvider;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HtmlFunctions {

	/**
	 * Builds the report for one file and writes it to the file config's htmlFile. The title uses
	 * the GUID when one is set and the original file name otherwise.
	 */
	public static void printSpezValProtocol(FileStatus fileStatus, SystemConfiguration sysConfig) throws InternalException {
		Document doc = XmlFunctions.getDocument();
		// The doctype is appended before the html element because a DOM document holds it ahead of
		// the document element; serializeXML later copies its public and system ids into the
		// output.
		doc.appendChild(doc.getImplementation().createDocumentType("html", "-//W3C//DTD XHTML 1.1//EN", "http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd"));
		Element htmlElement = doc.createElement("html");
		// The namespace is set as a plain attribute, and addNode copies it onto every child
		// element created beneath this one.
		htmlElement.setAttribute("xmlns", "http://www.w3.org/1999/xhtml");
		doc.appendChild(htmlElement);
		// The regex strips a leading "{" and a trailing "}", so "{AB-12}" becomes "GUID AB-12".
		addHtmlHead(htmlElement, "Validationsprotokoll: " +
				(fileStatus.getGuid() != null ? "GUID " + fileStatus.getGuid().replaceAll("^\\{|\\}$", "") : "Datei " + fileStatus.getOriginalLocation().getName()), true, true);
		
		// hole protokollinformationen
		File inputFile = fileStatus.getFileConfig().protocolFile;
		// When no protocol file is configured, or it is not a regular file, the protocol data is
		// read from the file at its current location instead.
		if (inputFile == null ||
			!inputFile.isFile()) {
			inputFile = fileStatus.getCurrentLocation();
		}
		ProtocolInformation protocolInformation = ProtocolReader.getProtocolInformation(inputFile);
		
		// erstelle html code
		Element bodyElement = XmlFunctions.addNode("body", htmlElement, new String[] {"onload==init()"});
		Element divElement = XmlFunctions.addNode("div", bodyElement, new String[] {"id==content"});
		// The class comes from getDocStatusClass and selects this box's background colour in the
		// stylesheet.
		Element statusDiv = XmlFunctions.addNode("div", divElement, new String[] {"id==processable", "class==" + getDocStatusClass(protocolInformation)});
		XmlFunctions.addNode("span", statusDiv, "Dokument-Status:");
		XmlFunctions.addTextNode(" " + protocolInformation.getStatusDocument(), statusDiv);
		// Clicking this element calls toggleAll through the handler that init binds to it.
		XmlFunctions.addNode("div", divElement, new String[] {"id==options"}, "» Details ein/aus");
		for (ValidationProvider valProv : sortByRelevance(protocolInformation.getValProvs(), sysConfig)) {
			addValProvider(valProv, protocolInformation, fileStatus, divElement);
		}
		XmlFunctions.addNode("br", divElement);
		// Stays invisible unless the script's init runs, because #notice is display:none in the
		// stylesheet.
		XmlFunctions.addNode("span", divElement, new String[] {"id==notice"}, "Details einzelner Validation-Items können duch Klicken auf das jeweilige Element angezeigt oder ausgeblendet werden.");
		
		// speichere html protokoll
		XmlFunctions.serializeXML(doc, fileStatus.getFileConfig().htmlFile, false);
	}

	/**
	 * Lower-cases the document status and appends "Doc", so a status "Error" gives "errorDoc",
	 * which matches the .errorDoc, .warningDoc and .okDoc rules of the stylesheet.
	 */
	private static String getDocStatusClass(ProtocolInformation protocolInformation) {
		return protocolInformation.getStatusDocument().toLowerCase() + "Doc";
	}

	/**
	 * Returns a new list in which items whose id is in currentValidationIds come first and the
	 * others keep their order. Each match is inserted at index 0, so the matches end up reversed:
	 * [A*, B, C*] becomes [C*, A*, B]. An empty input gives an empty list.
	 */
	public static List<ValidationItem> sortByRelevance(List<ValidationItem> valItems, List<String> currentValidationIds) {
		List<ValidationItem> valItemsSorted = new ArrayList<ValidationItem>();
		for (ValidationItem valItem : valItems) {
			if (currentValidationIds.contains(valItem.id)) {
				valItemsSorted.add(0, valItem);
			} else {
				valItemsSorted.add(valItem);
			}
		}
		return valItemsSorted;
	}

	/**
	 * Uses the same front insertion as the item overload, keyed on a registration equal to
	 * sysConfig.provider.registration. Providers with a null registration are never moved forward.
	 */
	public static List<ValidationProvider> sortByRelevance(List<ValidationProvider> valProvs, SystemConfiguration sysConfig) {
		List<ValidationProvider> valProvsSorted = new ArrayList<ValidationProvider>();
		for (ValidationProvider valProv : valProvs) {
			if (valProv.registration != null &&
				valProv.registration.equals(sysConfig.provider.registration)) {
				valProvsSorted.add(0, valProv);
			} else {
				valProvsSorted.add(valProv);
			}
		}
		return valProvsSorted;
	}

	/**
	 * Appends two rows to root: a clickable summary row with id, date, value and status, and a
	 * detail row whose cell spans those four columns. The script's toggle finds the detail row as
	 * the next element sibling of the clicked row, so the two rows must stay adjacent. The detail
	 * cell shows the item's own errors, then, per case, the errors of case items with the same id,
	 * or "Validierung erfolgreich" when there are none.
	 */
	public static void addValItem(ValidationItem valItem, List<Case> cases, Element root, boolean highlight) {
		// hl_bg lets init() find every summary row. The lower-cased status colours the last cell,
		// so "class=hl_bg error" matches the .error td:last-child rule.
		Element trElement = XmlFunctions.addNode("tr", root, new String[] {"onclick==toggle(this)", highlight ? "class==hl_bg " + valItem.getStatus().toLowerCase() : "class==hl_bg " + valItem.getStatus().toLowerCase()});
		XmlFunctions.addNode("td", trElement, "Validierung " + valItem.id);
		XmlFunctions.addNode("td", trElement, valItem.date);
		XmlFunctions.addNode("td", trElement, valItem.value);
		XmlFunctions.addNode("td", trElement, valItem.getStatus());
		boolean hasGlobalErrors = !valItem.getErrors().isEmpty();
		boolean hasErrors = hasGlobalErrors;
		// The detail row is created even when there are no errors, so every summary row has a
		// following row to toggle.
		Element detailRow = XmlFunctions.addNode("tr", root);
		Element tdElement = XmlFunctions.addNode("td", detailRow, new String[] {"colspan==4"});
		// falls fehler doch noch protokoll anzeigen
		if (!valItem.getErrors().isEmpty()) {
			Element divElement = XmlFunctions.addNode("div", tdElement, new String[] {"class==detail"});
			Element ulElement = XmlFunctions.addNode("ul", divElement, new String[] {"class==document"});
			for (org.lanrino.pruefprogramm.xml.protocol.Error error : valItem.getErrors()) {
				addError(error, ulElement);
			}
		}
		// Separates item-level errors from case-level ones. It is created at most once, and only
		// when item-level errors were listed above it.
		Element hrElement = null;
		for (Case c : cases) {
			for (ValidationItem localValItem : c.getValItems()) {
				// Only case items with the same id that carry errors get a block; matching items
				// without errors add nothing.
				if (localValItem.id.equals(valItem.id) &&
					!localValItem.getErrors().isEmpty()) {
					if (hasGlobalErrors &&
						hrElement == null) {
						hrElement = XmlFunctions.addNode("hr", tdElement);
					}
					Element divElement = XmlFunctions.addNode("div", tdElement, new String[] {"class==detail"});
					Element pElement = XmlFunctions.addNode("p", divElement);
					XmlFunctions.addTextNode("Vorgang ", pElement);
					XmlFunctions.addNode("span", pElement, new String[] {"class==priority-1"}, c.getId());
					XmlFunctions.addTextNode(" (Status: ", pElement);
					XmlFunctions.addNode("span", pElement, new String[] {"class==priority-2"}, c.getStatus());
					XmlFunctions.addTextNode(")", pElement);
					Element ulElement = XmlFunctions.addNode("ul", divElement);
					for (org.lanrino.pruefprogramm.xml.protocol.Error error : localValItem.getErrors()) {
						addError(error, ulElement);
					}
					// A case-level error also suppresses the success message below.
					hasErrors = true;
				}
			}
		}
		if (!hasErrors) {
			XmlFunctions.addNode("div", tdElement, new String[] {"class==detail"}, "Validierung erfolgreich");
		}
	}

	/**
	 * Renders one error as a list item: the message in bold, then the optional type, then rule id
	 * and rule type in parentheses. Rule id "R1" with type "T" gives " (Regel-ID: R1 | Regel-Typ:
	 * T)", type alone gives " (Regel-Typ: T)", and with neither no parentheses are written.
	 */
	public static void addError(org.lanrino.pruefprogramm.xml.protocol.Error error, Element root) {
		Element liElement = XmlFunctions.addNode("li", root);
		XmlFunctions.addNode("span", liElement, new String[] {"class==bold"}, error.getErrorMessage());
		XmlFunctions.addNode("br", liElement);
		if (error.getErrorType() != null) {
			XmlFunctions.addTextNode("Art: ", liElement);
			XmlFunctions.addNode("span", liElement, new String[] {"class==bold"}, error.getErrorType());
		}
		if (error.getRuleId() != null ||
			error.getRuleType() != null) {
			XmlFunctions.addTextNode(" (", liElement);
		}
		if (error.getRuleId() != null) {
			XmlFunctions.addTextNode("Regel-ID: ", liElement);
			XmlFunctions.addNode("span", liElement, new String[] {"class==bold"}, error.getRuleId());
			if (error.getRuleType() != null) {
				XmlFunctions.addTextNode(" | ", liElement);
			}
		}
		if (error.getRuleType() != null) {
			XmlFunctions.addTextNode("Regel-Typ: ", liElement);
			XmlFunctions.addNode("span", liElement, new String[] {"class==bold"}, error.getRuleType());
		}
		if (error.getRuleId() != null ||
			error.getRuleType() != null) {
			XmlFunctions.addTextNode(")", liElement);
		}
	}

	/**
	 * Builds one table per provider. Its header row has two cells: the left holds function, name,
	 * registration in parentheses and address, with fallback texts for a missing function or name;
	 * the right holds phone, fax and e-mail, with "-" for missing values. Then it appends the two
	 * rows per item from addValItem, in sortByRelevance order.
	 */
	public static void addValProvider(ValidationProvider valProv, ProtocolInformation protocolInformation, FileStatus fileStatus, Element root) {
		Element tableElement = XmlFunctions.addNode("table", root);
		Element trElement = XmlFunctions.addNode("tr", tableElement);
		Element thElement = XmlFunctions.addNode("th", trElement, new String[] {"colspan==2"});
		XmlFunctions.addNode("span", thElement, new String[] {"class==priority-1"}, (valProv.function != null ? valProv.function : "Unbekannte Funktion"));
		XmlFunctions.addNode("br", thElement);
		XmlFunctions.addNode("span", thElement, new String[] {"class==priority-1"}, (valProv.name != null ? valProv.name : "Unbekannter Provider"));
		if (valProv.registration != null) {
			XmlFunctions.addTextNode(" (" + valProv.registration + ')', thElement);
		}
		XmlFunctions.addNode("br", thElement);
		XmlFunctions.addTextNode(valProv.address, thElement);
		Element contactElement = XmlFunctions.addNode("th", trElement, new String[] {"colspan==2"});
		XmlFunctions.addTextNode("tel: " + (valProv.phone != null ? valProv.phone : "-"), contactElement);
		XmlFunctions.addNode("br", contactElement);
		XmlFunctions.addTextNode("fax: " + (valProv.fax != null ? valProv.fax : "-"), contactElement);
		XmlFunctions.addNode("br", contactElement);
		XmlFunctions.addTextNode("e-mail: " + (valProv.email != null ? valProv.email : "-"), contactElement);
		for (ValidationItem valItem : sortByRelevance(valProv.getValItems(), fileStatus.getCurrentValidationIds())) {
			// highlight is true for items whose id is among the file's current validation ids.
			addValItem(valItem, protocolInformation.getCases(), tableElement, fileStatus.getCurrentValidationIds().contains(valItem.id));
		}
	}

	/**
	 * Adds the title, a UTF-8 content-type meta and an IE=7 compatibility meta. css adds the
	 * inline stylesheet and javascript adds the toggle script, which printSpezValProtocol requests
	 * and printIndexHtml leaves out.
	 */
	private static void addHtmlHead(Element root, String title, boolean css, boolean javascript) {
		Element headElement = XmlFunctions.addNode("head", root);
		XmlFunctions.addNode("title", headElement, title);
		XmlFunctions.addNode("meta", headElement, new String[] {"http-equiv==Content-Type", "content==text/html;charset=utf-8"});
		XmlFunctions.addNode("meta", headElement, new String[] {"http-equiv==X-UA-Compatible", "content==IE=7"});
		if (css) {
			// Besides the :first-child/:last-child rules, the stylesheet repeats the same colours
			// and borders as expression() rules, which only Internet Explorer evaluates. #options
			// and #notice start as display:none.
			XmlFunctions.addNode("style", headElement, new String[] {"type==text/css"}, " body{font-family:sans-serif;font-size:13px}table{border-collapse:collapse;margin-top:24px;width:100%}table,#processable,#docStatus{border:1px solid #999}.hl_bg th:first-child,.hl_bg td:first-child{border-left:1px solid #999}.hl_bg th:last-child,.hl_bg td:last-child{border-right:1px solid #999}.hl_bg{background-color:#efefef}.hl_bg td{width:200px;border:1px solid #999;color:#000}td{padding:2px 10px 2px 10px}th{font-weight:normal;text-align:left;border:1px solid #999}th:first-child{border-right-style:dotted}th:last-child{border-left-style:dotted}#docStatus,th{background-color:#ddd}th{padding:8px 10px}.priority-1{font-weight:bold}.priority-2{font-weight:normal;font-style:italic}.headline{text-decoration:none}.no_decoration{font-weight:normal!important;text-decoration:none!important}.error td:last-child,.warning td:last-child,.ok td:last-child{color:#fff}.errorDoc,.error td:last-child{background-color:#ec3f3f}.warning td:last-child{background-color:#ff8d42}.warningDoc{background-color:#ff8d42}.okDoc,.ok td:last-child{background-color:#4bbc4b}.errorText{color:red}.warningText{color:orange}.okText{color:green}#content{display:inline-block;width:900px}table,#processable,#docStatus{box-shadow:2px 2px 4px #bbb}#processable{color:#fff}#processable,#docStatus{margin-bottom:15px;padding:6px}#processable span,#docStatus span{display:inline-block;width:120px}.clear{clear:both}hr{border:0;border-top:1px solid #bbb}#options{display:none;cursor:pointer;text-align:right}div.detail{border:1px solid #bbb;background-color:#efefef;box-shadow:2px 2px 4px #ccc;padding:5px}div.detail,tr td hr{margin:15px 10px}ul li{padding-top:4px;padding-bottom:4px}div.detail p{margin:0;padding:0;background-color:inherit;border-bottom:1px solid #bbb;padding:4px}.regular{font-weight:normal}#notice{display:none;font-size:11px;color:#666}.error td,.warning td,.ok td{color:expression((this.parentNode.lastChild == this)? \"#fff\":\"inherit\")}.error td{background-color:expression((this.parentNode.lastChild == this)? \"#EC3F3F\":\"inherit\")}.warning td{background-color:expression((this.parentNode.lastChild == this)? \"#FF8D42\":\"inherit\")}.ok td{background-color:expression((this.parentNode.lastChild == this)? \"#4BBC4B\":\"inherit\")}tr td ul.document li{padding-top:expression((this.parentNode.firstChild == this)? \"10px\":\"inherit\")}tr td ul li{padding-bottom:expression((this.parentNode.lastChild == this)? \"10px\":\"inherit\")}th{border-right-style:expression((this.parentNode.firstChild == this) ? \"dotted\":\"inherit\")}th{border-right-style:expression((this.parentNode.lastChild == this) ? \"dotted\":\"inherit\")}");
		}
		if (javascript) {
			// The script assigns document.getElementsByClassName, a regex class matcher over all
			// elements. It also defines init, which gives each hl_bg row a pointer cursor and
			// hides its detail row by toggling it once; toggle and toggleAll, which find detail
			// rows through getSiblingRow; and bindEvent, which uses addEventListener or
			// attachEvent. allOpen records the state that toggleAll last applied.
			XmlFunctions.addNode("script", headElement, new String[] {"type==text/javascript"}, "var allOpen=false;document.getElementsByClassName=function(e){var a=this.all||this.getElementsByTagName(\"*\");var d=new Array();var c=new RegExp(\"(?:^|\\\\s)\"+e+\"(?:\\\\s|$)\");for(b in a){if(c.test(a[b].className)){d[d.length]=a[b]}}return d};function init(){var c=document.getElementsByClassName(\"hl_bg\");for(b in c){var d=c[b];d.style.cursor=\"pointer\";toggle(d)}var a=document.getElementById(\"options\");a.style.display=\"block\";document.getElementById(\"notice\").style.display=\"block\";bindEvent(a,\"click\",function(){toggleAll()},false)}function toggle(b){var a=getSiblingRow(b);toggleContentRow(a)}function toggleAll(){var c=document.getElementsByClassName(\"hl_bg\");for(b in c){var a=getSiblingRow(c[b]);if(allOpen){a.style.display=\"none\"}else{crossBrowser_showTableRow(a)}}allOpen=!allOpen}function bindEvent(c,a,b){if(c.addEventListener){c.addEventListener(a,b,false)}else{if(c.attachEvent){c.attachEvent(\"on\"+a,b)}}}function getSiblingRow(b){var a=b.nextSibling;while(a){if(a.nodeType==1){return a;break}a=a.nextSibling}return null}function toggleContentRow(a){if(a.style.display!=\"none\"){a.style.display=\"none\"}else{crossBrowser_showTableRow(a)}}function crossBrowser_showTableRow(b){try{b.style.display=\"table-row\"}catch(a){b.style.display=\"\"}};");
		}
	}

	/**
	 * Writes index.html into htmlProtocolLocation with one row per file: a link to its report, the
	 * GUID without braces, and the document status. Each protocol is read with the same fallback
	 * as printSpezValProtocol. Rows carry hl_bg and the status class, so they are coloured like
	 * item rows, but the page has no script.
	 */
	public static void printIndexHtml(List<FileStatus> files, File htmlProtocolLocation) throws InternalException {
		Document doc = XmlFunctions.getDocument();
		doc.appendChild(doc.getImplementation().createDocumentType("html", "-//W3C//DTD XHTML 1.1//EN", "http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd"));
		Element htmlElement = XmlFunctions.addNode("html", doc, new String[] {"xmlns==http://www.w3.org/1999/xhtml"});
		addHtmlHead(htmlElement, "Index validierter Dateien", true, false);
		Element bodyElement = XmlFunctions.addNode("body", htmlElement);
		Element divElement = XmlFunctions.addNode("div", bodyElement, new String[] {"id==content"});
		Element tableElement = XmlFunctions.addNode("table", divElement);
		for (FileStatus fileStatus : files) {
			// hole protokollinformationen
			File inputFile = fileStatus.getFileConfig().protocolFile;
			if (inputFile == null ||
				!inputFile.isFile()) {
				inputFile = fileStatus.getCurrentLocation();
			}
			ProtocolInformation protocolInformation = ProtocolReader.getProtocolInformation(inputFile);
			
			Element trElement = XmlFunctions.addNode("tr", tableElement, new String[] {"class==hl_bg " + protocolInformation.getStatusDocument().toLowerCase()});
			Element tdElement = XmlFunctions.addNode("td", trElement, new String[] {"class==filename"});
			// The link text is the original file name. When the file has no htmlFile, the cell
			// stays empty.
			appendAssociatedFileLink(htmlProtocolLocation, fileStatus.getOriginalLocation().getName(), fileStatus.getFileConfig().htmlFile, tdElement);
			XmlFunctions.addNode("td", trElement, fileStatus.getGuid() != null ? fileStatus.getGuid().replaceAll("^\\{|\\}$", "") : "");
			XmlFunctions.addNode("td", trElement, protocolInformation.getStatusDocument());
			
		}
		// speichere html protokoll
		XmlFunctions.serializeXML(doc, new File(htmlProtocolLocation, "index.html"), false);
	}

	/**
	 * Adds a link to file, with a path relative to errorProtocolLocation, and adds nothing when
	 * file is null.
	 */
	public static void appendAssociatedFileLink(File errorProtocolLocation, String title, File file, Element root) {
		if (file == null) {
			return;
		}
		
		String relativeFilePath = FileFunctions.getRelativePath(errorProtocolLocation, file);
		if (relativeFilePath.matches("^[^\\/\\\\]\\:.*$")) {
			relativeFilePath = "file:///" + relativeFilePath;
		}
		XmlFunctions.addNode("a", root, new String[] {"href==" + relativeFilePath}, title);
	}

}
