// Stand-in for the app's SOAP web service (the agency's server can't be had here). JDK only. It
// answers SOAP 1.1 POSTs at every service path: the method comes from SOAPAction or the body
// element, the single requestXml parameter is read into its LoginInfo and BusinessInfo attributes,
// and the answer is <MethodResponse><MethodResult>reply text</MethodResult></MethodResponse>.
// State lives in memory, in the area classes (Accounts, Flights, Orders, ...).
// Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.Backend [-Dexec.args=PORT]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public class Backend {

	/** One service method: computes the reply text from the request and the state. */
	public interface Operation {
		String answer(Request request) throws Exception;
	}

	/** A plain HTTP path (not SOAP): gets the request, answers status and body. */
	public interface Page {
		void handle(HttpExchange exchange) throws IOException;
	}

	static final Map<String, Operation> operations = new ConcurrentHashMap<String, Operation>();
	static final Map<String, Page> pages = new ConcurrentHashMap<String, Page>();

	private static HttpServer server;

	static {
		Accounts.register();
		Settings.register();
		Flights.register();
		Orders.register();
		Passengers.register();
		Payments.register();
		International.register();
	}

	public static void register(String method, Operation operation) {
		operations.put(method, operation);
	}

	public static void page(String path, Page page) {
		pages.put(path, page);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port);
		System.out.println("backend listening on http://127.0.0.1:" + port);
	}

	/** Starts the server once, on 127.0.0.1 at the port; later calls do nothing. */
	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", Backend::serve);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** The stand-in's own address, http://127.0.0.1:PORT (for pages its replies name). */
	static String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static void serve(HttpExchange exchange) throws IOException {
		try {
			Page page = pages.get(exchange.getRequestURI().getPath());
			if (page != null) {
				page.handle(exchange);
			} else if ("POST".equals(exchange.getRequestMethod())) {
				soap(exchange);
			} else {
				send(exchange, 404, "text/plain", "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	private static void soap(HttpExchange exchange) throws Exception {
		Element body = firstChild(parse(exchange.getRequestBody()).getDocumentElement(), "Body");
		Element call = body == null ? null : firstChild(body, null);
		String method = call == null ? null : call.getLocalName();
		String action = exchange.getRequestHeaders().getFirst("SOAPAction");
		if (method == null && action != null) {
			action = action.replace("\"", "");
			method = action.substring(action.lastIndexOf('/') + 1);
		}
		Operation operation = method == null ? null : operations.get(method);
		if (operation == null) {
			fault(exchange, "Server did not recognize the value of HTTP Header SOAPAction: " + action);
			return;
		}
		Element requestXml = firstChild(call, "requestXml");
		Request request = new Request(method, requestXml == null ? "" : requestXml.getTextContent());
		String reply;
		try {
			reply = operation.answer(request);
		} catch (Exception e) {
			e.printStackTrace();
			fault(exchange, "Server was unable to process request. ---> " + e);
			return;
		}
		log(method + " " + request.login + " " + request.business + " -> " + reply);
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + method + "Response xmlns=\"" + call.getNamespaceURI() + "\">"
				+ "<" + method + "Result>" + Xml.escape(reply) + "</" + method + "Result>"
				+ "</" + method + "Response></soap:Body></soap:Envelope>";
		send(exchange, 200, "text/xml; charset=utf-8", xml);
	}

	private static void fault(HttpExchange exchange, String message) throws IOException {
		send(exchange, 500, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + Xml.escape(message)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
	}

	public static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	public static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	static void log(String line) {
		System.out.println("[backend] " + line);
	}

	static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(in);
	}

	static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The request: the method, and requestXml's LoginInfo and BusinessInfo attributes. */
	public static class Request {

		public final String method;
		/** LoginInfo attributes; empty when the element is absent. */
		public final Map<String, String> login = new LinkedHashMap<String, String>();
		/** BusinessInfo attributes; empty when the element is absent. */
		public final Map<String, String> business = new LinkedHashMap<String, String>();
		/** The whole requestXml text. */
		public final String xml;

		Request(String method, String xml) throws Exception {
			this.method = method;
			this.xml = xml;
			if (xml.trim().isEmpty()) {
				return;
			}
			Element root = parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			attributes(firstChild(root, "LoginInfo"), login);
			attributes(firstChild(root, "BusinessInfo"), business);
		}

		private static void attributes(Element element, Map<String, String> into) {
			if (element == null) {
				return;
			}
			NamedNodeMap attributes = element.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				into.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
			}
		}

		/** A BusinessInfo value; null when absent or sent as the text "null". */
		public String get(String key) {
			String value = business.get(key);
			return "null".equals(value) ? null : value;
		}
	}
}
