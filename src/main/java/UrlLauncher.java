/**
 * Handles URL launching
 */

class UrlLauncher
{
    /**
     * Pass URL to the platform
     * @param url URL to launch
     * @return -1 if platformRequest returned true, 0 otherwise or on error
     */
    public static int launchUrl(String url)
    {
        // An exception such as ConnectionNotFoundException for an unsupported URL returns 0, the
        // same as a request that needs no exit.
        try
        {
            boolean result;
            
            /* Launch URL */
            result = FW.fw.platformRequest(url);
            
            if (result == true)
            {
                /* MIDlet must exit before the request is handled */
                return -1;
            }
            else
            {
                return 0;
            }
        }
        catch (Exception ex)
        {
            return 0;
        }
    }
}
