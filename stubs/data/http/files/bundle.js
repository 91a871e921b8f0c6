// hot reload package (stand-in JS bundle): no JS engine runs here
console.log("hot reload bundle");
