// ENML (an XML en-note) to editable HTML and back, for the note editor's page (ce/uno/android.html) and the
// memo editor's page (lightnoteeditor/index.html).
var Enml = {
  // The en-note of the content, or the body of content that isn't ENML.
  parse: function (content) {
    var xml = new DOMParser().parseFromString(content.replace(/<\?xml[^>]*>|<!DOCTYPE[^>]*>/gi, ''), 'application/xml');
    var root = xml.getElementsByTagName('en-note')[0];
    return root && !xml.getElementsByTagName('parsererror').length ? root
      : new DOMParser().parseFromString(content, 'text/html').body;
  },

  // An HTML copy of an ENML node: own(node) may give the page's own element for it, and elements that
  // locked(el) names can't be edited inside.
  toHtml: function toHtml(node, own, locked) {
    if (node.nodeType === 3) return document.createTextNode(node.nodeValue);
    if (node.nodeType !== 1) return null;
    var el = own && own(node), i;
    if (el) return el;
    el = document.createElement(node.nodeName.toLowerCase());
    for (i = 0; i < node.attributes.length; i++) el.setAttribute(node.attributes[i].name, node.attributes[i].value);
    if (locked && locked(el)) el.setAttribute('contenteditable', 'false');
    Enml.copy(node, el, function (child) { return toHtml(child, own, locked); });
    return el;
  },

  // An ENML copy in doc, in no namespace, of an HTML node without the page's own attributes: own(node)
  // may give the element for it.
  toEnml: function toEnml(node, doc, own) {
    if (node.nodeType === 3) return doc.createTextNode(node.nodeValue);
    if (node.nodeType !== 1) return null;
    var el = own && own(node), i;
    if (el) return el;
    el = doc.createElement(node.nodeName.toLowerCase());
    for (i = 0; i < node.attributes.length; i++) {
      var attr = node.attributes[i].name;
      if (attr === 'id' || attr === 'class' || attr === 'contenteditable' || /^(on|data-)/.test(attr)) continue;
      el.setAttribute(attr, node.attributes[i].value);
    }
    Enml.copy(node, el, function (child) { return toEnml(child, doc, own); });
    return el;
  },

  // Appends to target what convert makes of each child of source.
  copy: function (source, target, convert) {
    for (var i = 0; i < source.childNodes.length; i++) {
      var child = convert(source.childNodes[i]);
      if (child) target.appendChild(child);
    }
  }
};
