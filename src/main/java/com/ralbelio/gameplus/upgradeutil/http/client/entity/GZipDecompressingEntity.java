/*
 * Supplies the gzip step for DecompressingEntity: decorate wraps the raw stream in a
 * GZIPInputStream, and the entity reports no content encoding because the data it hands out is
 * already inflated.
 */
package com.ralbelio.gameplus.upgradeutil.http.client.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class GZipDecompressingEntity extends DecompressingEntity {

	public GZipDecompressingEntity(final HttpEntity entity) {
		super(entity);
	}

	@Override
	InputStream decorate(final InputStream wrapped) throws IOException {
		// The GZIPInputStream constructor reads the gzip header at once, so a body that is not
		// gzip throws IOException here.
		return new GZIPInputStream(wrapped);
	}

	@Override
	public Header getContentEncoding() {
		// This HttpEntityWrapper has dealt with the Content-Encoding.
		return null;
	}

}
