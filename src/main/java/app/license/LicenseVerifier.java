/*
 * Checks a signed XML license in two stages that share static state. loadLicense reads an X.509
 * certificate from the classpath to get the public key, parses the license stream and copies the
 * licensee fields into static fields. It then calls verifyLicense with no product, which checks
 * the RSA/SHA-1 signature over those fields. A later verifyLicense call with a product also runs
 * verifyProduct, which finds the matching product element and checks its version, platform,
 * features, its own signature and its expiry. loadLicense must succeed first; until then
 * verifyLicense throws. Both entry points hold the class lock while they use the shared state.
 */
package app.license;

import android.util.Base64;

import app.text.CommonUtils;
import app.text.StringUtil2;

import java.io.InputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LicenseVerifier {

    /**
     * Set by loadLicense as soon as parsing succeeds, before the licensee checks. verifyLicense
     * treats null as not loaded.
     */
    private static Document licenseDocument;
    /**
     * Taken from the certificate on each load and replaced even if the rest of that load fails.
     */
    private static PublicKey publicKey;
    /**
     * This field and the four after it start empty and are reset to empty on every load. Optional
     * elements that are missing or repeated leave them empty, and that empty text still goes into
     * the signed licensee string.
     */
    private static String licenseeName = "";
    private static String licenseeEmail = "";
    private static String company = "";
    private static String licenseKey = "";
    private static String producer = "";
    /**
     * Raw text of the licensee expire attribute. It is part of the signed licensee string, and
     * getAttribute gives empty text when the attribute is absent.
     */
    private static String expireDate;
    /**
     * Base64 text of the licensee signature element, decoded in verifyLicense.
     */
    private static String licenseSignature;

    /**
     * SimpleDateFormat keeps parse state between calls; in this class it is only used by code
     * holding the class lock.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Rebuilds the licensee string from the static fields and verifies its signature with the
     * loaded key. For a non-null product it then checks that product's entry too. Passing null
     * checks only the licensee part, as loadLicense does.
     */
    public static synchronized void verifyLicense(LicenseProduct licenseProduct) throws LicenseException {
        if (licenseDocument == null) {
            throw new LicenseException("License file not loaded.");
        }
        try {
            String licenseString = buildLicenseString(licenseeName, licenseeEmail, company, expireDate, licenseKey, producer);
            Signature instance = Signature.getInstance("SHA1WithRSA");
            instance.initVerify(publicKey);
            instance.update(licenseString.getBytes());
            if (!instance.verify(Base64.decode(licenseSignature, Base64.DEFAULT))) {
                throw new LicenseException("License file was corrupted.");
            }
        } catch (LicenseException ex) {
            // Rethrown unchanged so its specific message survives the generic handler below.
            throw ex;
        } catch (Exception e) {
            // Any other failure, such as bad Base64, an unknown algorithm or a key the verifier
            // rejects, is reported as a corrupted signature. The new exception keeps the cause's
            // stack trace but not the cause itself.
            RuntimeException licenseException = new LicenseException("Signature was corrupted.");
            licenseException.setStackTrace(e.getStackTrace());
            throw licenseException;
        }
        if (licenseProduct != null) {
            // The licensee email is passed along because it is part of each product's signed
            // string.
            verifyProduct(licenseProduct, licenseeEmail);
        }
    }

    /**
     * Visits every product element under the root whose name attribute equals the requested name.
     * Each match must pass the version, platform, feature, signature and expiry checks, or the
     * method throws. If no element matches, Product was not found is thrown.
     */
    private static void verifyProduct(LicenseProduct licenseProduct, String email) throws LicenseException {
        NodeList elementsByTagName = licenseDocument.getDocumentElement().getElementsByTagName("product");
        boolean found = false;
        if (elementsByTagName != null && elementsByTagName.getLength() > 0) {
            for (int index = 0; index < elementsByTagName.getLength(); index++) {
                if (((Element) elementsByTagName.item(index)).getAttribute("name").equals(licenseProduct.getProductName())) {
                    LinkedList<String> featureNames = new LinkedList<>();
                    Element element = (Element) elementsByTagName.item(index);
                    // && binds tighter than ||, so minor is compared only when the attribute is
                    // non-empty. With major 2 and minor -1, an element with major 2 and an empty
                    // minor passes, while major 2 with minor 3 fails. A non-numeric major throws
                    // NumberFormatException, which is outside the try blocks here.
                    if (licenseProduct.getMajorVersion() != Integer.parseInt(element.getAttribute("major"))
                            || element.getAttribute("minor").length() != 0
                            && licenseProduct.getMinorVersion() != Integer.parseInt(element.getAttribute("minor"))) {
                        throw new LicenseException("Product requires different version than contained in license file.");
                    }
                    if (!element.getAttribute("platform").equals("any")
                            && !element.getAttribute("platform").equals(licenseProduct.getPlatform())) {
                        throw new LicenseException("Product requires different platform than contained in license file.");
                    }
                    Date date;
                    String signatureText;
                    try {
                        NodeList featureElements = element.getElementsByTagName("feature");
                        // A missing or unparsable expire attribute throws ParseException, which
                        // the catch below turns into a LicenseException carrying that exception's
                        // message.
                        date = DATE_FORMAT.parse(element.getAttribute("expire"));
                        boolean featuresMatch;
                        if (featureElements != null && featureElements.getLength() > 0) {
                            for (int featureIndex = 0; featureIndex < featureElements.getLength(); featureIndex++) {
                                // Each feature is recorded as its name followed by its version, so
                                // name export and version 2 give export2. These strings enter the
                                // signed product string in document order.
                                featureNames.add(((Element) featureElements.item(featureIndex)).getAttribute("name")
                                        + ((Element) featureElements.item(featureIndex)).getAttribute("version"));
                            }
                            com.obnevio.lightnote.widget.calendar.CalendarUtils[] features = licenseProduct.getFeatures();
                            if (features.length <= 0) {
                                featuresMatch = true;
                            } else {
                                com.obnevio.lightnote.widget.calendar.CalendarUtils feature = features[0];
                                if (featureElements.getLength() > 0) {
                                    Objects.requireNonNull(feature);
                                    // Requested features cannot be matched; this always fails.
                                    throw new NullPointerException();
                                }
                                featuresMatch = false;
                            }
                        } else {
                            featuresMatch = false;
                        }
                        // An empty features array passes here whether or not the element lists
                        // features; a non-empty one fails when the element lists none.
                        if (!featuresMatch && licenseProduct.getFeatures().length > 0) {
                            throw new LicenseException("One or more features was not found.");
                        }
                        // Only the first signature element under the product is used. If there is
                        // none, item(0) is null, and the resulting exception becomes a
                        // LicenseException below.
                        signatureText = element.getElementsByTagName("signature").item(0).getTextContent();
                    } catch (Exception e) {
                        // Wraps parse and lookup failures with their own message, so the caller
                        // sees the underlying text rather than a fixed one.
                        throw new LicenseException(e.getLocalizedMessage());
                    }
                    try {
                        // Built from the raw attribute texts rather than the parsed numbers, plus
                        // the feature strings and the licensee email, so the signature covers the
                        // element exactly as written.
                        String productString = buildProductString(element.getAttribute("name"), element.getAttribute("major"), element.getAttribute("minor"), element.getAttribute("type"), element.getAttribute("expire"), element.getAttribute("platform"), featureNames.toArray(new String[0]), email);
                        Signature instance = Signature.getInstance("SHA1WithRSA");
                        instance.initVerify(publicKey);
                        instance.update(productString.getBytes());
                        if (!instance.verify(Base64.decode(signatureText, Base64.DEFAULT))) {
                            throw new LicenseException("License file was corrupted.");
                        }
                        // Expiry is checked only after the signature passes. The parsed date is
                        // midnight at the start of the expire day in the default time zone, so the
                        // entry stops passing once that day begins.
                        if (date.before(new Date())) {
                            throw new LicenseException("License expired.");
                        }
                        // The loop keeps going after a match, so any later element with the same
                        // name must also pass or the whole check throws.
                        found = true;
                    } catch (LicenseException ex) {
                        throw ex;
                    } catch (Exception e) {
                        throw new LicenseException("Signature was corrupted.");
                    }
                }
            }
        }
        if (!found) {
            throw new LicenseException("Product was not found.");
        }
    }

    /**
     * verifyLicense checks the stored licensee signature against the bytes of this result, so the
     * fields passed here and their order decide whether a genuine license verifies.
     */
    public static String buildLicenseString(String licensee, String email, String company, String expire, String key, String producer) {
        return android.support.v4.media.a_2.l(androidx.appcompat.view.a_2.k("iTextRulez", licensee, email, company, expire), key, producer);
    }

    /**
     * Produces the text that each product signature is checked against. Email, name, major and
     * minor go to one helper, then type, expire and platform to a second, then each feature string
     * is joined on in array order.
     */
    public static String buildProductString(String name, String major, String minor, String type, String expire, String platform, String[] features, String email) {
        StringBuilder join = androidx.appcompat.view.a_2.k("iTextRulez", email, name, major, minor);
        String result = CommonUtils.appendThreeStrings(join, type, expire, platform);
        for (String feature : features) {
            result = StringUtil2.concat(result, feature);
        }
        return result;
    }

    /**
     * Loads the certificate, parses the license XML from the stream, resets and refills the
     * licensee fields, and verifies the licensee signature.
     */
    public static void loadLicense(InputStream stream) throws LicenseException {
        InputStream certificateStream;
        Class<LicenseVerifier> cls = LicenseVerifier.class;
        String certificatePath = "com/itextpdf/license/itext.cer";
        InputStream inputStream = null;
        try {
            // Lookup order is the thread context class loader, then this class with an absolute
            // path, then the system class loader. The first non-null stream is used.
            ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
            if (contextClassLoader != null) {
                inputStream = contextClassLoader.getResourceAsStream(certificatePath);
            }
        } catch (Throwable ignored) {
            // Fall back to the other lookups below.
        }
        if (inputStream == null) {
            StringBuilder sb = new StringBuilder();
            // The leading slash makes Class.getResourceAsStream resolve the path from the
            // classpath root instead of from this class's package.
            sb.append("/");
            sb.append(certificatePath);
            certificateStream = cls.getResourceAsStream(sb.toString());
        } else {
            certificateStream = inputStream;
        }
        if (certificateStream == null) {
            certificateStream = ClassLoader.getSystemResourceAsStream(certificatePath);
        }
        // Every write to the static state below happens under this lock, the same monitor that
        // verifyLicense synchronizes on.
        synchronized (cls) {
            try {
                CertificateFactory instance = CertificateFactory.getInstance("X.509");
                if (certificateStream == null) {
                    // Thrown inside the try so that the catch passes it through unchanged instead
                    // of reporting an invalid key.
                    throw new LicenseException("Certificate not found.");
                }
                publicKey = ((X509Certificate) instance.generateCertificate(certificateStream)).getPublicKey();
            } catch (LicenseException ex) {
                throw ex;
            } catch (Exception e) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Invalid public key. ");
                sb2.append(e.getMessage());
                throw new LicenseException(sb2.toString());
            }
            Document document;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Keep external entities out of the license document.
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException ignored) {
                // The parser does not support these features.
            }
            try {
                document = factory.newDocumentBuilder().parse(stream);
                // Stored before the licensee checks, so a license that fails them still counts as
                // loaded for verifyLicense, with the fields as reset below.
                licenseDocument = document;
            } catch (Exception e) {
                throw new LicenseException(e.getMessage());
            }
            // Clears values from any earlier load, so elements missing from this license do not
            // keep old text.
            company = "";
            licenseeName = "";
            licenseeEmail = "";
            licenseKey = "";
            producer = "";
            licenseSignature = null;
            expireDate = null;
            NodeList elementsByTagName = document.getDocumentElement().getElementsByTagName("licensee");
            // Exactly one licensee element is required anywhere below the root; zero or several
            // fail.
            if (elementsByTagName == null || elementsByTagName.getLength() != 1) {
                throw new LicenseException("Licensee element was not found.");
            }
            Element element = (Element) elementsByTagName.item(0);
            NodeList nameElements = element.getElementsByTagName("name");
            if (nameElements != null && nameElements.getLength() == 1) {
                licenseeName = nameElements.item(0).getTextContent();
            }
            NodeList emailElements = element.getElementsByTagName("email");
            // Email is the only licensee child that must appear exactly once; the other children
            // are optional.
            if (emailElements == null || emailElements.getLength() != 1) {
                throw new LicenseException("Licensee element does not contain email.");
            }
            licenseeEmail = emailElements.item(0).getTextContent();
            NodeList companyElements = element.getElementsByTagName("company");
            if (companyElements != null && companyElements.getLength() == 1) {
                company = companyElements.item(0).getTextContent();
            }
            NodeList keyElements = element.getElementsByTagName("key");
            if (keyElements != null && keyElements.getLength() == 1) {
                licenseKey = keyElements.item(0).getTextContent();
            }
            NodeList producerElements = element.getElementsByTagName("producer");
            if (producerElements != null && producerElements.getLength() == 1) {
                producer = producerElements.item(0).getTextContent();
            }
            expireDate = element.getAttribute("expire");
            // A missing signature element makes item(0) null, and the NullPointerException here is
            // thrown outside any handler.
            licenseSignature = element.getElementsByTagName("signature").item(0).getTextContent();
            try {
                if (DATE_FORMAT.parse(expireDate).before(new Date())) {
                    throw new LicenseException("License expired.");
                }
            } catch (Exception ignored) {
                // Licensee expiry is not enforced here.
            }
            synchronized (cls) {
                // Checks only the licensee signature. The nested lock is the monitor already held,
                // so it simply re-enters.
                verifyLicense((LicenseProduct) null);
            }
        }
    }
}
