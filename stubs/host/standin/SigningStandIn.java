package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Stand-in for the phone's package signatures: under Robolectric the installed app has no signing
 * certificate and an archive's signature is not read. Device gives the app the stand-in key's
 * certificate (stubs/host/signing/standin.crt, of standin.p12: alias standin, password standin),
 * and an archive's certificates are read as a phone reads a v1 (JAR) signature: each entry outside
 * META-INF/ verified against its signers, all entries signed by the same ones. An unsigned, partly
 * signed or broken archive has none. Registered in src/test/resources/robolectric.properties.
 */
@Implements(className = "android.app.ApplicationPackageManager")
public class SigningStandIn extends ShadowApplicationPackageManager {

	static final File CERTIFICATE = new File("stubs/host/signing/standin.crt");

	/** Signs the installed app with the stand-in key's certificate. */
	static void sign(Context app) throws Exception {
		try (InputStream in = new FileInputStream(CERTIFICATE)) {
			byte[] cert = CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded();
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
					new Signature[] { new Signature(cert) };
		}
	}

	@Implementation
	protected PackageInfo getPackageArchiveInfo(String path, int flags) {
		PackageInfo info = super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNATURES);
		if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0) {
			info.signatures = signatures(path);
		}
		return info;
	}

	/** The certificates of the signers of every entry, or null. */
	private static Signature[] signatures(String path) {
		Set<CodeSigner> signers = null;
		byte[] buf = new byte[8192];
		try (JarFile jar = new JarFile(path, true)) {
			for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
				JarEntry entry = e.nextElement();
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
					continue;
				}
				// An entry's signers are known, and its digest checked, once it is read to the end.
				try (InputStream in = jar.getInputStream(entry)) {
					while (in.read(buf) != -1) {
					}
				}
				CodeSigner[] of = entry.getCodeSigners();
				if (of == null || (signers != null && !signers.equals(new HashSet<CodeSigner>(Arrays.asList(of))))) {
					return null;
				}
				signers = new HashSet<CodeSigner>(Arrays.asList(of));
			}
			if (signers == null) {
				return null;
			}
			List<Signature> result = new ArrayList<Signature>();
			for (CodeSigner signer : signers) {
				result.add(new Signature(signer.getSignerCertPath().getCertificates().get(0).getEncoded()));
			}
			return result.toArray(new Signature[0]);
		} catch (IOException | SecurityException | CertificateEncodingException e) {
			return null;
		}
	}
}
