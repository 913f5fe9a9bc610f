/*
 * JUnit 3 tests for the RFC 2253 distinguished-name handling in Name. They cover rendering a
 * decoded certificate subject as a string, escaping special characters, trimming that keeps
 * escaped spaces, splitting a DN string into RDN strings, and parsing type and value with
 * unescaping. The last two tests build a Name from a string, encode it, and compare it with a
 * decoded one. The inner NameFunctionsTester exposes Name's helper methods so the tests can call
 * them directly. Several tests read or write files at fixed local paths, so they depend on those
 * files and directories being present.
 */
package pl.com.galmelix.asn1.tests;

import junit.framework.TestCase;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class NameTester extends TestCase
{

  /**
   * Decodes a certificate with the Certificate template and requires the subject's full RFC 2253
   * form, joined with ",", to equal the expected string; the extended interpreted form is only
   * printed. The expected string shows the escaping rules: a backslash is doubled, a space is
   * escaped only at the start or end of a value, and in the OU value each of , = + < > # ; " gets
   * a backslash.
   */
  public void test_Name2FullRFC2253() throws Exception
  {
    Certificate cert = (Certificate) ASN1Util.decode(Certificate.getTemplate(), DataReader
        .readFromFile("c:/work/asn.1/pg_strange.cer"));
    String interpreted = cert.getInfo().getSubject().getExtendedInterpretedRFC2253();
    System.out.println(interpreted);

    String full = cert.getInfo().getSubject().getFullRFC2253(",");
    String comparator = "postalAddress=Testowa 5 00-950 Przykładowo Kraina,CN=\\ Michał \\\\ Nowacki :\\ ,OU=\\ \\, \\= \\+ \\< \\> \\# \\; \\\",O=TEST,C=PL,surname=Michał,givenName=\\ Nowacki";
    System.out.println(comparator);
    System.out.println(full);
    assertEquals(comparator, full);
  }

  /**
   * Each case calls escapeCharcters on a fresh input. Special characters, including '#', are
   * escaped wherever they appear, while a space is escaped only when it is first or last.
   */
  public void test_NameEscapeCharacters() throws Exception
  {
    Name name = new Name();

    String input = "Rower";
    String comparator = "Rower";
    String output = name.escapeCharcters(input);
    assertEquals(comparator, output);

    input = "Row#er";
    comparator = "Row\\#er";
    output = name.escapeCharcters(input);
    assertEquals(comparator, output);

    input = "#Rower";
    comparator = "\\#Rower";
    output = name.escapeCharcters(input);
    assertEquals(comparator, output);

    input = " Rower";
    comparator = "\\ Rower";
    output = name.escapeCharcters(input);
    assertEquals(comparator, output);

    // Only the '#' gets a backslash here; the space after it is interior once '#' is counted as
    // the first character, so it stays plain.
    input = "# Rower";
    comparator = "\\# Rower";
    output = name.escapeCharcters(input);
    assertEquals(comparator, output);

    input = "# Rower ";
    comparator = "\\# Rower\\ ";
    output = name.escapeCharcters(input);
    assertEquals(comparator, output);

    input = "Rower ";
    comparator = "Rower\\ ";
    output = name.escapeCharcters(input);
    assertEquals(comparator, output);

    // A lone space is both first and last but is escaped once, giving "\ " rather than two
    // backslashes.
    input = " ";
    comparator = "\\ ";
    output = name.escapeCharcters(input);
    assertEquals(comparator, output);

    input = "Ro,wer ";
    comparator = "Ro\\,wer\\ ";
    output = name.escapeCharcters(input);
    assertEquals(comparator, output);

    input = "Ro+wer ";
    comparator = "Ro\\+wer\\ ";
    output = name.escapeCharcters(input);
    assertEquals(comparator, output);

    input = "Ro\"wer ";
    comparator = "Ro\\\"wer\\ ";
    output = name.escapeCharcters(input);
    assertEquals(comparator, output);

    input = "Ro\\wer ";
    comparator = "Ro\\\\wer\\ ";
    output = name.escapeCharcters(input);
    assertEquals(comparator, output);

    input = "Ro<wer ";
    comparator = "Ro\\<wer\\ ";
    output = name.escapeCharcters(input);
    assertEquals(comparator, output);

    input = "Ro>wer ";
    comparator = "Ro\\>wer\\ ";
    output = name.escapeCharcters(input);
    assertEquals(comparator, output);

    input = "Ro>w=er ";
    comparator = "Ro\\>w\\=er\\ ";
    output = name.escapeCharcters(input);
    assertEquals(comparator, output);

  }

  /**
   * Inner subclass of Name whose methods only delegate to super, making the helpers callable from
   * the tests. Because the class is not static, it can be created only through a NameTester
   * instance, which is how the test methods create it. TypeAndValue resolves to Name's nested type
   * through inheritance.
   */
  public class NameFunctionsTester extends Name
  {
    public NameFunctionsTester()
    {}

    public String[] createArrayString(String dn)
    {
      return super.createArrayString(dn);
    }

    public String trimLeft(String input)
    {
      return super.trimLeft(input);
    }

    public String trimRight(String input)
    {
      return super.trimRight(input);
    }

    public String trimAndConvertEscapedChars(String input)
    {
      return super.trimAndConvertEscapedChars(input);
    }

    public TypeAndValue generatTypeAndValue(String tav)
    {
      return super.generatTypeAndValue(tav);
    }
  }

  /**
   * trimLeft and trimRight remove plain spaces from one end only. A space preceded by a backslash
   * counts as content and stops the trim. Blank input becomes empty, and empty input stays empty.
   */
  public void test_Trimmer()
  {
    NameFunctionsTester trimmer = new NameFunctionsTester();

    String input = " Ala ma kota  ";
    String comparator = "Ala ma kota  ";
    String output = trimmer.trimLeft(input);
    assertEquals(comparator, output);

    input = " Ala ma kota  ";
    comparator = " Ala ma kota";
    output = trimmer.trimRight(input);
    assertEquals(comparator, output);

    // escaped spaces are not trimmed
    input = "\\ Ala ma kota  ";
    comparator = "\\ Ala ma kota  ";
    output = trimmer.trimLeft(input);
    assertEquals(comparator, output);

    input = " Ala ma kota\\ \\ ";
    comparator = " Ala ma kota\\ \\ ";
    output = trimmer.trimRight(input);
    assertEquals(comparator, output);

    // The two plain leading spaces are removed, and trimming stops at the escaped space.
    input = "  \\ Ala ma kota  ";
    comparator = "\\ Ala ma kota  ";
    output = trimmer.trimLeft(input);
    assertEquals(comparator, output);

    // The three plain trailing spaces are dropped, and the trim stops at the second escaped space,
    // which is kept with its backslash.
    input = " Ala ma kota\\ \\   ";
    comparator = " Ala ma kota\\ \\ ";
    output = trimmer.trimRight(input);
    assertEquals(comparator, output);

    // blank and empty input
    input = "   ";
    comparator = "";
    output = trimmer.trimLeft(input);
    assertEquals(comparator, output);

    input = "   ";
    comparator = "";
    output = trimmer.trimRight(input);
    assertEquals(comparator, output);

    input = "";
    comparator = "";
    output = trimmer.trimLeft(input);
    assertEquals(comparator, output);

    input = "";
    comparator = "";
    output = trimmer.trimRight(input);
    assertEquals(comparator, output);
  }

  /**
   * createArrayString splits only on unescaped commas, so the "\," inside the OU value does not
   * split it. The leading comma yields an empty first element, which puts the real RDNs at indexes
   * 1 to 8. Each element keeps its surrounding spaces, for example " CN =...".
   */
  public void test_Name_parseDN() throws Exception
  {
    NameFunctionsTester name = new NameFunctionsTester();

    String input = ",postalAddress = Testowa 5 00-950 Przykładowo Kraina, CN =\\ Michał \\\\ Nowacki :\\ ,OU= \\ \\, \\= \\+ \\< \\> \\# \\; \\\",O=TEST,C=PL,surname=Michał,givenName=\\ Nowacki, 2.5.4.16 = #30340c0c43797072796a736b612037320c0f30322d37363120576172737a6177610c06506f6c736b610c0b6d617a6f776965636b6965";
    System.out.println(input);
    String[] strings = name.createArrayString(input);

    assertEquals(strings[1], "postalAddress = Testowa 5 00-950 Przykładowo Kraina");
    assertEquals(strings[2], " CN =\\ Michał \\\\ Nowacki :\\ ");
    assertEquals(strings[3], "OU= \\ \\, \\= \\+ \\< \\> \\# \\; \\\"");
    assertEquals(strings[4], "O=TEST");
    assertEquals(strings[5], "C=PL");
    assertEquals(strings[6], "surname=Michał");
    assertEquals(strings[7], "givenName=\\ Nowacki");
    assertEquals(
        strings[8],
        " 2.5.4.16 = #30340c0c43797072796a736b612037320c0f30322d37363120576172737a6177610c06506f6c736b610c0b6d617a6f776965636b6965");

    // strings[0] is the empty piece before the leading comma. generatTypeAndValue must reject it
    // with IllegalArgumentException; fail is reached only if no exception is thrown.
    try
    {
      name.generatTypeAndValue(strings[0]);
      fail("Should raise IllegalArgumentException");
    }
    catch (IllegalArgumentException e)
    {
      // ok - we want exception if the input is empty or null
    }

    // generatTypeAndValue splits at '=' and trims the type. The value is then trimmed of plain
    // spaces and unescaped, as trimAndConvertEscapedChars does.
    Name.TypeAndValue tav = name.generatTypeAndValue(strings[1]);
    assertEquals("postalAddress", tav.getType());
    assertEquals("Testowa 5 00-950 Przykładowo Kraina", tav.getValue());

    // In the CN value, the escaped leading and trailing spaces become real spaces that survive,
    // and "\\" becomes a single backslash.
    tav = name.generatTypeAndValue(strings[2]);
    assertEquals("CN", tav.getType());
    assertEquals(" Michał \\ Nowacki : ", tav.getValue());

    tav = name.generatTypeAndValue(strings[3]);
    assertEquals("OU", tav.getType());
    assertEquals(" , = + < > # ; \"", tav.getValue());

    tav = name.generatTypeAndValue(strings[4]);
    assertEquals("O", tav.getType());
    assertEquals("TEST", tav.getValue());

    tav = name.generatTypeAndValue(strings[5]);
    assertEquals("C", tav.getType());
    assertEquals("PL", tav.getValue());

    tav = name.generatTypeAndValue(strings[6]);
    assertEquals("surname", tav.getType());
    assertEquals("Michał", tav.getValue());

    tav = name.generatTypeAndValue(strings[7]);
    assertEquals("givenName", tav.getType());
    assertEquals(" Nowacki", tav.getValue());

    // A numeric-OID type is kept as written. A value starting with '#', the RFC 2253 hex-encoded
    // form, is returned unchanged with its '#' and is not unescaped.
    tav = name.generatTypeAndValue(strings[8]);
    assertEquals("2.5.4.16", tav.getType());
    assertEquals(
        "#30340c0c43797072796a736b612037320c0f30322d37363120576172737a6177610c06506f6c736b610c0b6d617a6f776965636b6965",
        tav.getValue());
  }

  /**
   * trimAndConvertEscapedChars trims plain spaces at both ends, then removes escaping backslashes,
   * so "\\" yields one backslash.
   */
  public void test_convertEscapedChars()
  {
    NameFunctionsTester nameTester = new NameFunctionsTester();

    String input = "Testowa 5 00-950 Przykładowo Kraina";
    String comparator = "Testowa 5 00-950 Przykładowo Kraina";
    String output = nameTester.trimAndConvertEscapedChars(input);
    assertEquals(comparator, output);

    // not trimmed
    input = "\\ Michał \\\\ Nowacki :\\ ";
    comparator = " Michał \\ Nowacki : ";
    output = nameTester.trimAndConvertEscapedChars(input);
    assertEquals(comparator, output);

    // The leading plain space is trimmed, but the escaped space after it becomes a real leading
    // space in the result.
    input = " \\ \\, \\= \\+ \\< \\> \\# \\; \\\"";
    comparator = " , = + < > # ; \"";
    output = nameTester.trimAndConvertEscapedChars(input);
    assertEquals(comparator, output);

    input = "TEST";
    comparator = "TEST";
    output = nameTester.trimAndConvertEscapedChars(input);
    assertEquals(comparator, output);

    input = "PL";
    comparator = "PL";
    output = nameTester.trimAndConvertEscapedChars(input);
    assertEquals(comparator, output);

    input = "Michał";
    comparator = "Michał";
    output = nameTester.trimAndConvertEscapedChars(input);
    assertEquals(comparator, output);

    input = " Nowacki";
    comparator = "Nowacki";
    output = nameTester.trimAndConvertEscapedChars(input);
    assertEquals(comparator, output);

    // hex-escaped characters are converted to the characters they encode
    input = "\\30\\31\\32Żaneta";
    comparator = "012Żaneta";
    output = nameTester.trimAndConvertEscapedChars(input);
    assertEquals(comparator, output);
  }

  /**
   * Parses a DN string with createName and writes the ASN.1 encoding of the result to a file.
   * There is no assertion, so the test passes unless parsing, encoding or writing throws.
   */
  public void test_parseDN() throws Exception
  {
    String input = "CN =\\ Michał \\\\ Nowacki :\\ ,OU= \\ \\, \\= \\+ \\< \\> \\# \\; \\\",O=TEST,C=PL,surname=Michał,givenName=\\ Nowacki, 2.5.4.16 = #30340c0c43797072796a736b612037320c0f30322d37363120576172737a6177610c06506f6c736b610c0b6d617a6f776965636b6965";
    Name newName = Name.createName(input);

    DataWriter.writeToFile("c:/work/asn.1/name", ASN1Util.encode(newName));
  }

  /**
   * Round trip: renders the decoded subject in the extended non-interpreted RFC 2253 form, parses
   * it back, and requires isTheSame to report a match.
   */
  public void test_compareDN() throws Exception
  {
    byte[] buff = DataReader.readFromFile("c:/work/asn.1/pb_strange.cer");
    Certificate cert = (Certificate) ASN1Util.decode(Certificate.getTemplate(), buff);
    Name readName = cert.getInfo().getSubject();

    String input = readName.getExtendedNonInterpretedRFC2253();
    Name newName = Name.createName(input);

    boolean ok = readName.isTheSame(newName);
    assertTrue(ok);

    // A Name built from the givenName RDN alone is also required to match the full decoded subject
    // under isTheSame.
    input = "givenName = \\ Nowacki";
    newName = Name.createName(input);

    ok = readName.isTheSame(newName);
    assertTrue(ok);
  }
}
