/*
 * Decodes a Thrift struct reply into whichever of three fields its ids map to, using one of two id
 * layouts chosen when the object is built. read() loops over fields until the stop type, builds
 * each struct-typed field through the matching class's own read, and skips anything with an
 * unknown id or a wrong type. In layout 0, ids 0, 1 and 2 carry ResultPayload, ParameterException
 * and NoteSpec; in layout 1, ids 1, 2 and 3 carry ParameterException, IdentifierException and
 * NoteSpec.
 */
package app.notestore.client;

import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.Objects;

class ChoiceUnion {
  // Selects the field layout that read() expects: 0 or 1.
  public int variant;

  NoteSpec spec;

  /**
   * Holds a ResultPayload under layout 0 but an IdentifierException under layout 1, so callers
   * must test its runtime type before casting.
   */
  Object detail;

  ParameterException detailSpec;

  /**
   * Only a width of exactly 1 selects layout 1; 0, 2 or any other value falls back to layout 0.
   */
  public ChoiceUnion(com.evernote.thrift.TServiceClient context, int width) {
    if (width == 1) {
      variant = 1;
    } else
      variant = 0;
  }

  /**
   * Fields absent from the input stay null, and if an id repeats, the later value replaces the
   * earlier one.
   */
  public void read(TProtocol reader)
      throws TException
  {
    switch (variant) {
      case 0:
        {
          TProtocol ref = reader;
          Objects.requireNonNull(ref);
          while (true) {
            TField field = ref.readFieldBegin();
            byte type = field.type;
            // Type 0 is the stop marker and the only way out of the loop.
            if (type == (byte) 0) break;
            short id = field.id;
            if (id != 0) {
              if (id != 1) {
                if (id != 2) {
                  // Skipping consumes the whole value, so the next readFieldBegin starts at the
                  // following field header.
                  TProtocolUtil.skip(ref, type, Integer.MAX_VALUE);
                }
                else /*2*/ {
                  if (type == (byte) 12) {
                    spec = new NoteSpec();
                    spec.read(ref);
                  }
                  else {
                    TProtocolUtil.skip(ref, type, Integer.MAX_VALUE);
                  }
                }
              }
              else /*1*/ {
                if (type == (byte) 12) {
                  detailSpec = new ParameterException();
                  detailSpec.read(ref);
                }
                else {
                  TProtocolUtil.skip(ref, type, Integer.MAX_VALUE);
                }
              }
            }
            else /*0*/ {
              if (type == (byte) 12) {
                detail = new ResultPayload();
                ((ResultPayload)detail).read(ref);
              }
              else {
                TProtocolUtil.skip(ref, type, Integer.MAX_VALUE);
              }
            }
          }
        }
        break;
      default:
        {
          // Layout 1 shifts every id up by one compared with layout 0, and id 0 is skipped here.
          TProtocol ref = reader;
          Objects.requireNonNull(ref);

          while (true) {
            TField field = ref.readFieldBegin();
            byte type = field.type;
            if (type == (byte) 0) break;
            short id = field.id;
            if (id != 1) {
              if (id != 2) {
                if (id != 3) {
                  TProtocolUtil.skip(ref, type, Integer.MAX_VALUE);
                }
                else /*3*/ {
                  if (type == (byte) 12) {
                    spec = new NoteSpec();
                    spec.read(ref);
                  }
                  else {
                    TProtocolUtil.skip(ref, type, Integer.MAX_VALUE);
                  }
                }
              }
              else /*2*/ {
                if (type == (byte) 12) {
                  detail = new IdentifierException();
                  ((IdentifierException)detail).read(ref);
                }
                else {
                  TProtocolUtil.skip(ref, type, Integer.MAX_VALUE);
                }
              }
            }
            else /*1*/ {
              if (type == (byte) 12) {
                detailSpec = new ParameterException();
                detailSpec.read(ref);
              }
              else {
                TProtocolUtil.skip(ref, type, Integer.MAX_VALUE);
              }
            }
          }
        }
    }
  }
}
