/*
 * Parses a VAST XML body into a video contract response, in place of the base task's VAST step. An
 * empty body or a failed parse becomes a server error response that carries the HTTP status code.
 */
package com.ixridor.sdk.tasks;

import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.network.ContractResponse;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.tasks.ContractNetworkTask;
import com.ixridor.sdk.parsers.vast.XmlParser;
import com.ixridor.sdk.utils.StringUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class FullContractNetworkTask extends ContractNetworkTask {

    @Override
    protected ContractResponse<?> parseVastXml(String vastXml, final int httpStatusCode) {
        // An empty body never reaches the parser. It gets the same error type as a failed parse,
        // but the message leaves out the body text.
        if (StringUtils.isEmpty(vastXml)) {
            return createResponseWithError(NetworkError.Type.SERVER, httpStatusCode, "Failed to parse response", AdformEnum.BannerType.VIDEO);
        }

        XmlParser<VASTRoot> parser = new XmlParser<VASTRoot>(VASTRoot.class);

        ContractResponse<?> response = null;
        try {
            response = new ContractResponse<VASTRoot>(parser.parse( XmlParser.wrapStringAsInputStream(vastXml)), AdformEnum.BannerType.VIDEO);
        } catch (IOException | XmlPullParserException e) {}

        // IOException and XmlPullParserException are swallowed above, so a null response here is
        // the only sign of a failed parse. The raw XML is appended to the message to show what
        // failed.
        if (response == null) {
            return createResponseWithError(NetworkError.Type.SERVER, httpStatusCode, "Failed to parse response ("+vastXml+")", AdformEnum.BannerType.VIDEO);
        }

        return response;
    }

    public FullContractNetworkTask(String url) {
        super(url);
    }

}
