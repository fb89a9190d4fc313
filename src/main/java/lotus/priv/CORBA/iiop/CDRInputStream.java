package lotus.priv.CORBA.iiop;

import org.omg.CORBA.MARSHAL;

/**
 * Reads CDR data from a buffer: an encapsulation starts with its byte order octet, and a short
 * is aligned to 2 and read in that order. Reading past the length throws MARSHAL.
 */
public class CDRInputStream
{
   private byte[]  buffer;
   private int     length;
   private int     index        = 0;
   private boolean littleEndian = false;

   public CDRInputStream( ORB orb, byte[] buffer, int length )
   {
      this.buffer = buffer;
      this.length = length;
   }

   /**
    * Reads the byte order octet: 0 is big endian, 1 little endian.
    */
   public void consumeEndian()
   {
      check( 1 );
      littleEndian = ( buffer[index++] & 1 ) != 0;
   }

   public short read_short()
   {
      index += index % 2;
      check( 2 );
      int first  = buffer[index++] & 0xff;
      int second = buffer[index++] & 0xff;
      return (short)( littleEndian ? ( second << 8 ) | first : ( first << 8 ) | second );
   }

   private void check( int size )
   {
      if( index + size > length )
      {
         throw new MARSHAL( "read past the end of the CDR data" );
      }
   }
}
