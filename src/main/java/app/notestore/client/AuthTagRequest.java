/*
 * Serializes an authentication token and a tag reference as Thrift fields, the token as string
 * field 1 and the tag as struct field 2, and closes with a stop byte.
 */
package app.notestore.client;

import app.note.TagRef;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class AuthTagRequest {
  private static final TField authTokenField = new TField("authenticationToken", TType.STRING, (short) 1);

  private static final TField tagField = new TField("tag", TType.STRUCT, (short) 2);

  private String authenticationToken;

  private TagRef tag;

  public AuthTagRequest(String authToken, TagRef refItem)
  {
    authenticationToken = authToken;
    tag = refItem;
  }

  /**
   * The output must be a TBinaryProtocol, because the closing stop byte is written through a cast.
   */
  public void write(TProtocol output)
      throws TException
  {
    Objects.requireNonNull(output);
    // A null token or tag is left out altogether rather than written as empty, so a reader sees
    // that field as absent.
    if (authenticationToken != null) {
      output.writeFieldBegin(authTokenField);
      output.writeString(authenticationToken);
    }
    if (tag != null) {
      output.writeFieldBegin(tagField);
      tag.write(output);
    }
    // Field stop marker.
    ((TBinaryProtocol)output).writeByte((byte)0);
  }
}
