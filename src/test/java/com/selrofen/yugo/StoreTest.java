/*
 * Feeds Store.parseXML an element whose class attribute names a type outside its allow-list, and
 * expects XStream's ForbiddenClassException instead of an object being built.
 */
package com.selrofen.yugo;

import static org.junit.Assert.assertThrows;

import com.thoughtworks.xstream.security.ForbiddenClassException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Test
	public void refusesXmlNamingATypeOutsideTheAllowList() {
		String xml = "<com.selrofen.yugo.Store><taxis class=\"java.lang.ProcessBuilder\"/></com.selrofen.yugo.Store>";
		assertThrows(ForbiddenClassException.class,
				() -> Store.parseXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
	}
}
