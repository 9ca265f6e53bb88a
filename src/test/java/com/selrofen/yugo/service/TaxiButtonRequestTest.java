package com.selrofen.yugo.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaxiButtonRequestTest {

	@Test
	public void xmlHasRootRequestAndLeavesNullFieldsOut() {
		TaxiButtonRequest.TaxiEvaluate order = new TaxiButtonRequest.TaxiEvaluate();
		order.street = "Lange Reihe 5";
		order.city = "Hamburg";
		String xml = order.toXML();
		assertTrue(xml, xml.startsWith("<request>") && xml.trim().endsWith("</request>"));
		assertTrue(xml, xml.contains("<street>Lange Reihe 5</street>"));
		assertFalse(xml, xml.contains("zip"));

		String register = new TaxiButtonRequest.Register().toXML();
		assertTrue(register, register.contains("<devicetype>2</devicetype>"));
	}
}
